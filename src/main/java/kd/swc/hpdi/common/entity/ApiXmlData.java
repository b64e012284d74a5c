/*
 * Plain holder for an API description parsed from XML. It carries the identity fields (type,
 * cloud, app, deployment ID, number, key and name), the service and method to call, and the
 * developer ID. The parameter sections are kept both as raw text and as parsed ApiXmlParam lists.
 * Accessors only read and write fields, with no checks.
 */
package kd.swc.hpdi.common.entity;

import java.util.List;

/**
 * API描述XML解析结果
 */
public class ApiXmlData {

    /**
     * API类型
     */
    private String apiType;

    /**
     * 业务云ID
     */
    private String bizCloudId;

    /**
     * 业务应用ID
     */
    private String bizAppId;

    /**
     * 部署单ID
     */
    private Long id;

    /**
     * 编码
     */
    private String number;

    /**
     * 标识
     */
    private String key;

    /**
     * 名称
     */
    private String name;

    /**
     * 描述
     */
    private String description;

    /**
     * 服务
     */
    private String service;

    /**
     * 方法
     */
    private String method;

    /**
     * 开发商标识
     */
    private String isvId;

    /**
     * 输入参数（原文）
     */
    private String inputParamStr;

    /**
     * 参数（原文）
     */
    private String params;

    /**
     * 输出参数（原文）
     */
    private String outputParamStr;

    /**
     * 输入参数
     */
    private List<ApiXmlParam> inputParams;

    /**
     * 输出参数字段
     */
    private List<ApiXmlParam> outputParams;

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getBizCloudId() {
        return bizCloudId;
    }

    public void setBizCloudId(String bizCloudId) {
        this.bizCloudId = bizCloudId;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getIsvId() {
        return isvId;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    /**
     * The raw text and the parsed list are separate fields; setting one does not update the other,
     * so callers must keep them consistent.
     */
    public String getInputParamStr() {
        return inputParamStr;
    }

    public void setInputParamStr(String inputParamStr) {
        this.inputParamStr = inputParamStr;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getOutputParamStr() {
        return outputParamStr;
    }

    public void setOutputParamStr(String outputParamStr) {
        this.outputParamStr = outputParamStr;
    }

    /**
     * The list is returned as held, not copied, so changes made through it show in this object; it
     * is null until set.
     */
    public List<ApiXmlParam> getInputParams() {
        return inputParams;
    }

    public void setInputParams(List<ApiXmlParam> inputParams) {
        this.inputParams = inputParams;
    }

    /**
     * Like the input list, this list is returned as held and is null until set.
     */
    public List<ApiXmlParam> getOutputParams() {
        return outputParams;
    }

    public void setOutputParams(List<ApiXmlParam> outputParams) {
        this.outputParams = outputParams;
    }
}
