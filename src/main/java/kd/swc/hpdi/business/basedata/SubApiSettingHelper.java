/*
 * Builds the collaborative API settings for a subscribed business event and runs them. API
 * descriptions come as XML from the remote hrcs message service and are parsed with dom4j into
 * ApiXmlData. Local hpdi_subapiset records, filtered to enabled and status C, add deployments the
 * service did not return and hold the input and output field mappings. executeSubApiSet ties this
 * together: it checks the request, builds a CoreHRMessageContentEntity, loads the one active
 * configuration through getParamMapByMsgSubNo, and passes it to HPDICollaMsgServiceHelper. Callers
 * share one instance from getInstance, and it holds no per-call state.
 */
package kd.swc.hpdi.business.basedata;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.msgreceive.HPDICollaMsgServiceHelper;
import kd.swc.hpdi.common.entity.ApiXmlData;
import kd.swc.hpdi.common.entity.ApiXmlParam;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stateless helper: the only fields are the static logger and constant, so every method reads its
 * inputs and builds fresh results on each call.
 */
public class SubApiSettingHelper {
    private final static Log LOGGER = LogFactory.getLog(SubApiSettingHelper.class);
    /**
     * 默认 isv-id
     */
    public final static String ISV_KINGDEE = "kingdee";

    /**
     * Private so that the only instance is the one held by Load and returned from getInstance.
     */
    private SubApiSettingHelper(){

    }

    /**
     * 使用内部类来加载对象，可以保证线程安全
     */
    private final static class Load{
        private static SubApiSettingHelper subApiSettingHelper = new SubApiSettingHelper();
    }

    /**
     * Every call returns the same object, created once when Load is first initialised; since the
     * class has no instance fields, callers need no particular call order.
     */
    public static final SubApiSettingHelper getInstance(){
        return Load.subApiSettingHelper;
    }


    /**
     * 根据业务事件编号获取API部署单配置信息
     * @param msgSubNo 业务事件编号
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> getAPIInfoByMsgSubNo(String msgSubNo){
        // Remote call into the hrcs app; the untyped result is cast unchecked, so each list
        // element is assumed to be a map carrying at least an "id" of type Long.
        return (List<Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSMsgService","getAPIInfoByMsgSubNo", new Object[]{msgSubNo});
    }

    /**
     * 根据基础平台的订阅API参数获取订阅API参数
     * @param msgSubNo 业务事件编号
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> getSubApiSettingApiInfos(String msgSubNo) {
        // Merges two sources: the platform's deployment list first, then local configuration rows
        // for deployments the platform did not return. Order is kept, with platform entries first.
        List<Map<String, Object>> apiInfoByMsgSubNo = getAPIInfoByMsgSubNo(msgSubNo);
        if(CollectionUtils.isEmpty(apiInfoByMsgSubNo)){
            // A null or empty service result is replaced by a new list so the local entries below
            // have somewhere to be added.
            apiInfoByMsgSubNo = new ArrayList<>(10);
        }
        // Ids already returned by the service, used to skip duplicates. Example: the service
        // returns ids {101, 102} and the local rows point at deployments 102 and 103; only 103 is
        // fetched and appended.
        Set<Long> existIds = apiInfoByMsgSubNo.stream()
                .map(item -> (Long) item.get("id")).collect(Collectors.toSet());
        SWCDataServiceHelper subApiSetOrm = new SWCDataServiceHelper("hpdi_subapiset");
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        QFilter statusQFilter = new QFilter("status", "=", "C");
        QFilter msgSubNoQFilter = new QFilter("msgsubscriber.number", "=", msgSubNo);
        // queryOne takes a single matching configuration; when none is enabled, audited and bound
        // to this event number, the service list is returned unchanged.
        DynamicObject subApiSetData = subApiSetOrm.queryOne("id,number,apideploy,apideploy.bizapp,apideploy.bizcloud",
                new QFilter[]{enableQFilter, statusQFilter, msgSubNoQFilter});
        if(subApiSetData == null){
            return apiInfoByMsgSubNo;
        }
        final DynamicObjectCollection entryEntity = subApiSetData.getDynamicObjectCollection("entryentity");
        if(CollectionUtils.isEmpty(entryEntity)){
            return apiInfoByMsgSubNo;
        }
        for (DynamicObject entry : entryEntity) {
            long deployId = entry.getLong("apideploy.id");
            // Skipping here also avoids a remote XML fetch for a deployment already described by
            // the service.
            if(existIds.contains(deployId)){
                continue;
            }
            // A null result, caused by an empty XML description or a zero id, is not added.
            final Map<String ,Object> apiInfo = getApiInfoByApiId(deployId,entry);
            if(!CollectionUtils.isEmpty(apiInfo)){
                apiInfoByMsgSubNo.add(apiInfo);
            }
        }
        return apiInfoByMsgSubNo;
    }

    /**
     * 解析API描述XML
     * @param xmlData API描述XML
     * @return ApiXmlData
     */
    public ApiXmlData parse(String xmlData) {
        Document document;
        // The string is encoded as UTF-8 and the reader is told the same encoding, so non-ASCII
        // text survives the round trip. Any failure in this block, including a null argument or
        // malformed XML, is logged with the raw text and rethrown as KDException.
        try (InputStream is = new ByteArrayInputStream(xmlData.getBytes("utf-8"))){
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            reader.setEncoding("utf-8");
            document = reader.read(is);
        } catch (Exception e) {
            LOGGER.error("xml error -> {}", xmlData);
            throw new KDException(e, BosErrorCode.openFileFailed,
                    ResManager.loadKDString("{0} XML文件读取错误,{1}。",
                            "SubApiSettingHelper_0", "swc-hpdi-business",
                            new Object[]{e.getMessage()}),
                    xmlData);
        }
        Element rootElement = document.getRootElement();
        // Main fields are read first and the object is then filled in by the two parameter
        // parsers, which also set the raw OutputParam, InputParam and Param text on it as a side
        // effect.
        ApiXmlData apiXmlData = parseApiMainData(rootElement);
        apiXmlData.setOutputParams(parseOutputParams(rootElement ,apiXmlData));
        apiXmlData.setInputParams(parseInputParams(rootElement, apiXmlData));
        return apiXmlData;
    }

    /**
     * 根据部署单的ID获取API描述
     * @param apiId 部署单ID
     * @return ApiXmlData
     */
    private ApiXmlData getApiXMLDescByApiId(Long apiId) {
        // Fetches the XML description of a deployment from the same remote service used by
        // getAPIInfoByMsgSubNo.
        String apiData = (String) SWCMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSMsgService"
                , "getXMLDescById"
                , new Object[]{apiId});
        // No description means no API entry; the caller treats null as "skip this row".
        if(SWCStringUtils.isEmpty(apiData)){
            return null;
        }
        return parse(apiData);
    }

    /**
     * 根据部署单的ID获取API描述
     * @param apiId 部署单ID
     * @param entry 基础平台订阅API信息
     * @return Map<String, Object>
     */
    private Map<String, Object> getApiInfoByApiId(Long apiId, DynamicObject entry) {
        // Produces a map with the same twelve keys as the platform entries, so both kinds can sit
        // in one list. The id comes from the XML Id element and may be null if that element is
        // absent.
        ApiXmlData data = getApiXMLDescByApiId(apiId);
        if(data == null || apiId == 0){
            return null;
        }
        // Cloud and app numbers are taken from the configuration row's deployment, not from the
        // XML, which carries only BizCloudId and BizAppId.
        String bizCloud = entry.getString("apideploy.bizcloud.number");
        String bizApp = entry.getString("apideploy.bizapp.number");
        Map<String,Object> result = new HashMap<>(13);
        result.put("apitype",data.getApiType());
        result.put("bizapp",bizApp);
        result.put("bizcloud",bizCloud);
        result.put("id",data.getId());
        result.put("inputparam",data.getInputParamStr());
        result.put("params",data.getParams());
        result.put("method",data.getMethod());
        result.put("name",data.getName());
        result.put("number",data.getNumber());
        result.put("isvid",data.getIsvId());
        result.put("outputparam",data.getOutputParamStr());
        result.put("service",data.getService());
        return result;
    }

    /**
     *
     * @param rootElement xml root element
     * @param apiXmlData api xml data
     */
    private  List<ApiXmlParam> parseInputParams(Element rootElement, ApiXmlData apiXmlData) {
        // Input parameters are kept only as raw text (InputParam and Param); the returned list is
        // always empty.
        apiXmlData.setInputParamStr(rootElement.elementText("InputParam"));
        apiXmlData.setParams(rootElement.elementText("Param"));
        return new ArrayList<>();
    }

    /**
     * dom4j elementText gives null for a missing child, so every absent element leaves its field
     * null, except IsvId, which falls back to the default.
     */
    private  ApiXmlData parseApiMainData(Element rootElement) {
        ApiXmlData apiXmlData = new ApiXmlData();
        apiXmlData.setApiType(rootElement.elementText("ApiType"));
        apiXmlData.setBizCloudId(rootElement.elementText("BizCloudId"));
        apiXmlData.setBizAppId(rootElement.elementText("BizAppId"));

        String id = rootElement.elementText("Id");
        // Id is optional, but when present it must be numeric or Long.valueOf throws
        // NumberFormatException.
        if (!SWCStringUtils.isEmpty(id)) {
            apiXmlData.setId(Long.valueOf(id));
        }
        apiXmlData.setNumber(rootElement.elementText("Number"));
        apiXmlData.setKey(rootElement.elementText("Key"));
        apiXmlData.setName(rootElement.elementText("Name"));
        apiXmlData.setDescription(rootElement.elementText("Description"));
        apiXmlData.setService(rootElement.elementText("Service"));
        apiXmlData.setMethod(rootElement.elementText("Method"));
        apiXmlData.setIsvId(getIsvId(rootElement));
        return apiXmlData;
    }

    /**
     * A missing or empty IsvId element yields ISV_KINGDEE, so every parsed description has an ISV
     * id.
     */
    private String getIsvId(Element rootElement) {
        String isvId = rootElement.elementText("IsvId");
        if(SWCStringUtils.isEmpty(isvId)){
            return ISV_KINGDEE;
        }
        return isvId;
    }

    /**
     * Reads APIDataXml/APIEntity/APIFields/APIField and flattens the fields of all entities into
     * one list in document order. A missing APIDataXml or no APIEntity children gives an empty
     * list, while OutputParam text is still stored.
     */
    private static List<ApiXmlParam> parseOutputParams(Element rootElement, ApiXmlData apiXmlData) {
        List<Element> apiEntityElement = Optional.ofNullable(rootElement.element("APIDataXml")).map(item -> item.elements("APIEntity"))
                .orElseGet(Collections::emptyList);
        List<ApiXmlParam> resultList = new ArrayList<>();
        apiXmlData.setOutputParamStr(rootElement.elementText("OutputParam"));
        if (CollectionUtils.isEmpty(apiEntityElement)) {
            return resultList;
        }
        for (Element entity : apiEntityElement) {
            resultList.addAll(getDataEntityList(rootElement, entity));
        }
        return resultList;
    }

    private static List<ApiXmlParam> getDataEntityList(Element rootElement, Element entityElement) {
        // Expects every APIEntity to contain an APIFields element; each APIField child becomes one
        // ApiXmlParam.
        List<Element> elements = entityElement.element("APIFields").elements("APIField");
        List<ApiXmlParam> result = Lists.newArrayListWithExpectedSize(elements.size());
        // Root-level values are read once per entity and copied onto each field below.
        String apiName = rootElement.elementText("Name");
        String apiId = rootElement.elementText("Id");
        String apiNumber = rootElement.elementText("Number");
        String apiType = rootElement.elementText("ApiType");
        for (Element element : elements) {
            ApiXmlParam param = new ApiXmlParam();
            // For API type "2" the API itself stands as the entity: its Name becomes the entity
            // name and its Id the entity number. Any other type uses the APIEntity's Description
            // and Entity elements.
            if("2".equals(apiType)){
                param.setEntityName(apiName);
                param.setEntityNumber(apiId);
            }else {
                param.setEntityName(entityElement.elementText("Description"));
                param.setEntityNumber(entityElement.elementText("Entity"));
            }
            // Entity type is always the root ApiType, whichever branch supplied the entity name.
            param.setEntityType(apiType);
            param.setKey(element.elementText("Key"));
            param.setName(element.elementText("Name"));
            param.setType(element.elementText("Type"));
            param.setEnable(element.elementText("Enable"));
            param.setQueryField(element.elementText("QueryField"));
            param.setQueryFieldName(element.elementText("QueryFieldName"));
            param.setQueryFieldRelEntity(element.elementText("QueryFieldRelEntity"));
            param.setBaseEntityName(element.elementText("BaseEntityName"));
            result.add(param);
        }
        return result;
    }


    /**
     * 根据业务事件编号获取参数
     * @param msgSubNo 业务事件编号
     * @return Map<String, Object>
     */
    public Map<String, Object> getParamMapByMsgSubNo(String msgSubNo) {
        // Unlike queryApiNumberListByMsgSubNo, this requires exactly one active configuration for
        // the event and throws KDBizException otherwise.
        SWCDataServiceHelper subApiSetOrm = new SWCDataServiceHelper("hpdi_subapiset");
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        QFilter statusQfilter = new QFilter("status", "=", "C");
        QFilter msgSubNoQfilter = new QFilter("msgsubscriber.number", "=", msgSubNo);
        DynamicObject[] subApiSets = subApiSetOrm.query("id,number,msgsubscriber,msgsubscriber.name," +
                "apideploy,targetobject,isconvertobject,apifieldkey,entityname,apifieldname,apifieldtype,mapfieldkey,mapbasedata," +
                "fieldkey,fieldname,fieldtype,fieldsource", new QFilter[]{enableQFilter, statusQfilter, msgSubNoQfilter});
        // More than one match is checked first; the message names the event by the first record's
        // subscriber name, whereas the no-match message below can only show the number.
        if (subApiSets != null && subApiSets.length > 1) {
            String msgSubName = subApiSets[0].getString("msgsubscriber.name");
            throw new KDBizException(ResManager.loadKDString("已订阅业务事件“{0}”存在多个可用的协作API参数配置，请检查配置。",
                    "SubApiSettingHelper_1", "swc-hpdi-business", new Object[]{msgSubName}));
        }
        if(subApiSets == null || subApiSets.length == 0){
            throw new KDBizException(ResManager.loadKDString("已订阅业务事件“{0}”没有匹配到可用的协作API参数配置，请检查配置。",
                    "SubApiSettingHelper_2", "swc-hpdi-business", new Object[]{msgSubNo}));
        }
        DynamicObject subApiSet = subApiSets[0];
        DynamicObjectCollection entryEntity = subApiSet.getDynamicObjectCollection("entryentity");
        // A configuration with no entry rows yields an immutable empty map without the msgSubNo,
        // apiData or apiIdNumberMap keys.
        if(entryEntity == null || entryEntity.isEmpty()){
            return Collections.emptyMap();
        }
        // Result shape: msgSubNo, apiData keyed by deployment number, and apiIdNumberMap mapping
        // deployment id to number. The two inner maps are added before they are filled, so the
        // loop fills the maps the result already holds.
        Map<String, Object> result = new HashMap<>(entryEntity.size());
        result.put("msgSubNo",msgSubNo);
        Map<String,Map<String,Object>> apiDataMap = new HashMap<>(entryEntity.size());
        result.put("apiData",apiDataMap);
        Map<Long,String> apiIdNumberMap = new HashMap<>(entryEntity.size());
        result.put("apiIdNumberMap",apiIdNumberMap);
        for (DynamicObject entry : entryEntity) {
            DynamicObjectCollection inputSubEntryEntity = entry.getDynamicObjectCollection("inputsubentryentity");
            // Rows without input mappings are left out entirely, even if they have output
            // mappings, so they appear in neither inner map.
            if (inputSubEntryEntity == null || inputSubEntryEntity.isEmpty()) {
                continue;
            }
            String apiNumber = entry.getString("apideploy.number");
            Long apiId = entry.getLong("apideploy.id");
            // A deployment number used by two rows keeps only the later row's parameters.
            apiDataMap.put(apiNumber,getApiParamMap(entry) );
            apiIdNumberMap.put(apiId,apiNumber);
        }
        return result;
    }

    /**
     * Per-deployment block: inputParam and outputParam (each null when the row has no sub-rows),
     * apiDeployId, isConvertObject, and targetObject only when conversion is on.
     */
    private Map<String, Object> getApiParamMap(DynamicObject entryentity) {
        Map<String,Object> result = new HashMap<>(16);
        DynamicObjectCollection inputSubEntryentity = entryentity.getDynamicObjectCollection("inputsubentryentity");
        DynamicObjectCollection outputSubEntryentity = entryentity.getDynamicObjectCollection("outputsubentryentity");
        result.put("inputParam",getInputParams(inputSubEntryentity));
        result.put("outputParam",getOutputParams(outputSubEntryentity));
        result.put("apiDeployId",entryentity.get("apideploy.id"));
        boolean isConvertObject = entryentity.getBoolean("isconvertobject");
        result.put("isConvertObject",isConvertObject);
        if (isConvertObject) {
            result.put("targetObject", entryentity.getString("targetobject.number"));
        }
        return result;
    }

    private Map<String, Object> getOutputParams(DynamicObjectCollection outputSubEntryentity) {
        // Null rather than an empty map marks "no output mapping" for this deployment.
        if(outputSubEntryentity == null || outputSubEntryentity.isEmpty()){
            return null;
        }
        Map<String,Object> result = new HashMap<>(outputSubEntryentity.size());
        for (DynamicObject output : outputSubEntryentity) {
            // Each output row becomes a map keyed by its API field key; rows with the same key
            // overwrite, the last one winning.
            Map<Object,Object> rowData = new HashMap<>(6);
            String apiFieldKey = output.getString("apifieldkey");
            rowData.put("apiFieldKey",apiFieldKey);
            rowData.put("entityName",output.getString("entityname"));
            rowData.put("apiFieldName",output.getString("apifieldname"));
            rowData.put("apiFieldType",output.getString("apifieldtype"));
            rowData.put("mapFieldKey",output.getString("mapfieldkey"));
            // 转换规则为基础数据时，设置基础数据的编码字段key
            rowData.put("mapBasedata",output.getString("mapbasedata.number"));
            result.put(apiFieldKey,rowData);
        }
        return result;
    }

    private Map<String,Object> getInputParams(DynamicObjectCollection inputSubEntryentity) {
        // Null rather than an empty map marks "no input mapping".
        if(inputSubEntryentity == null || inputSubEntryentity.isEmpty()){
            return null;
        }
        Map<String,Object> result = new HashMap<>(inputSubEntryentity.size());
        for (DynamicObject input : inputSubEntryentity) {
            // Each input row is keyed by fieldkey; a repeated key keeps the last row, and a null
            // key is stored under null in the HashMap.
            Map<Object, Object> rowData = new HashMap<>(4);
            String fieldKey = input.getString("fieldkey");
            rowData.put("fieldKey", fieldKey);
            rowData.put("fieldName", input.getString("fieldname"));
            rowData.put("fieldType", input.getString("fieldtype"));
            rowData.put("fieldSource", input.getString("fieldsource"));
            result.put(fieldKey, rowData);
        }
        return result;
    }

    /**
     * 执行订阅事件，调用协作API
     * @param param 订阅业务事件编号、业务事件实体数据
     * @return Map<String,Object>
     */
    public Map<String, Object> executeSubApiSet(Map<String, Object> param) {
        // 1.验证参数是否合法，以及必填数据是否为空
        if(CollectionUtils.isEmpty(param)){
            // Input problems are reported through an error map instead of an exception, though a
            // missing or duplicate configuration still throws KDBizException from
            // getParamMapByMsgSubNo.
            return error("executeSubApiSet:the input map parameter can not be null.");
        }
        String msgSubNo = (String) param.get("msgSubNo");
        // Unchecked cast: entityData must be a Map or a ClassCastException is thrown.
        Map<String,Object> entityData = (Map<String, Object>) param.get("entityData");
        if(SWCStringUtils.isEmpty(msgSubNo) || CollectionUtils.isEmpty(entityData)){
            return error("executeSubApiSet:the input map parameter must contain 'msgSubNo' and 'entityData'.");
        }
        // 2.获取基础人事消息内容
        CoreHRMessageContentEntity msgEntity = getMsgEntity(entityData);
        // Null here means one of personId, employeeId, comempId or depempId is missing or zero.
        if(msgEntity == null){
            return error("executeSubApiSet:the input map parameter must contain 'msgSubNo' and 'entityData'.");
        }
        // 3.根据订阅业务事件编号获取协作API参数配置
        Map<String ,Object> paramMapByMsgSubNo = getInstance().getParamMapByMsgSubNo(msgSubNo);
        // The configuration map is passed to both steps: first to fetch API data per deployment,
        // then to convert those results using the output field mappings.
        HPDICollaMsgServiceHelper collaHelper = HPDICollaMsgServiceHelper.getInstance();
        Map<String, List<Map<String, Object>>> apiResultData = collaHelper.getSubMsgApiData(msgSubNo, msgEntity, paramMapByMsgSubNo);
        Map<String, Object> convertedApiResultData = collaHelper.convertResultData(apiResultData, paramMapByMsgSubNo);
        Map<String,Object> data = new HashMap<>(16);
        data.put("apiResult", apiResultData);
        data.put("convertedApiResult", convertedApiResultData);
        // Success payload holds both the raw API results and the converted form under "apiResult"
        // and "convertedApiResult".
        return success(data);
    }

    /**
     * 根据传入的data参数初始化业务实体数据
     * @param param 业务实体参数
     * @return CoreHRMessageContentEntity
     */
    private CoreHRMessageContentEntity getMsgEntity(Map<String, Object> param) {
        if(CollectionUtils.isEmpty(param)){
            return null;
        }
        CoreHRMessageContentEntity entity = new CoreHRMessageContentEntity();
        // Each value is cast to its expected type, so a personId passed as Integer or String
        // throws ClassCastException instead of returning null.
        entity.setPersonId((Long) param.get("personId"));
        entity.setEmployeeId((Long) param.get("employeeId"));
        entity.setComempId((Long) param.get("comempId"));
        entity.setDepempId((Long) param.get("depempId"));
        entity.setBillId((Long) param.get("billId"));
        entity.setBillNo((String) param.get("billNo"));
        entity.setEffectTime((Date) param.get("effectTime"));
        // Only the four person and employment ids are required; billId, billNo and effectTime may
        // stay null.
        if(isAnyNull(entity.getPersonId(),entity.getEmployeeId(),entity.getComempId(),entity.getDepempId())){
            return null;
        }
        return entity;
    }

    /**
     * 判断传入的参数中是否有空参数
     * @param args 参数
     * @return boolean
     */
    private boolean isAnyNull(Long... args){
        // No arguments counts as missing, and so does a value of zero, matching unset numeric ids.
        // Example: (5L, 0L) returns true at the second value.
        if(args == null || args.length == 0){
            return true;
        }
        for (Long arg : args) {
            if(arg == null || arg == 0L){
                return true;
            }
        }
        return false;
    }


    /**
     * Success and error maps share the "success" flag; success carries "data", error carries
     * "msg".
     */
    private Map<String,Object> success(Object data){
        Map<String,Object> result = new HashMap<>(16);
        result.put("success",true);
        result.put("data",data);
        return result;
    }

    private Map<String,Object> error(String errorMsg){
        Map<String,Object> result = new HashMap<>(16);
        result.put("success",false);
        result.put("msg",errorMsg);
        return result;
    }


    /**
     * 根据订阅业务事件编号查询协作API参数配置中的API编号
     * @param msgSubNo 订阅业务事件编号
     * @param sceneIdList businessScenarios 业务场景ID列表
     * @return List<String> 当前数据适用的API编号（number）列表
     */
    public List<String> queryAndMatchApiNumberList(String msgSubNo, List<Long> sceneIdList) {
        // 业务场景ID不参与校验
        return queryApiNumberListByMsgSubNo(msgSubNo);
    }

    /**
     * 根据订阅业务事件编号查询协作API参数配置中的API编号
     * @param msgSubNo 订阅业务事件编号
     * @return List<String> 当前数据适用的API编号（number）列表
     */
    public List<String> queryApiNumberListByMsgSubNo(String msgSubNo) {
        // Any number of active configurations is accepted here, and their deployment numbers are
        // merged.
        SWCDataServiceHelper subApiSetOrm = new SWCDataServiceHelper("hpdi_subapiset");
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        QFilter statusQfilter = new QFilter("status", "=", "C");
        QFilter msgSubNoQfilter = new QFilter("msgsubscriber.number", "=", msgSubNo);
        DynamicObject[] subApiSets = subApiSetOrm.query("id,number,msgsubscriber,apideploy",
                new QFilter[]{enableQFilter, statusQfilter, msgSubNoQfilter});
        if(subApiSets == null || subApiSets.length == 0){
            return Collections.emptyList();
        }
        //api number set
        Set<String> apiNumbers = new LinkedHashSet<>(16);
        // The LinkedHashSet drops repeats while keeping first-seen order across records and rows;
        // empty numbers are skipped, and no match gives an immutable empty list.
        for (DynamicObject subApiSet : subApiSets) {
            DynamicObjectCollection entryEntity = subApiSet.getDynamicObjectCollection("entryentity");
            if(!CollectionUtils.isEmpty(entryEntity)){
                for (DynamicObject entry : entryEntity) {
                    String apiNumber = entry.getString("apideploy.number");
                    if(!SWCStringUtils.isEmpty(apiNumber)){
                        apiNumbers.add(apiNumber);
                    }
                }
            }
        }
        return new ArrayList<>(apiNumbers);
    }


    /**
     * Turns a field key into a map key: a trailing "_id" is removed and every dot becomes an
     * underscore. Example: "org.parent_id" becomes "org.parent", then "org_parent". Null or empty
     * input returns "".
     */
    public String getMapFiledKey(String originalFieldKey){
        if(SWCStringUtils.isEmpty(originalFieldKey)){
            return "";
        }
        String keyWithoutId = originalFieldKey;
        if(originalFieldKey.endsWith("_id")){
            keyWithoutId = originalFieldKey.substring(0,originalFieldKey.length()-3);
        }
        // Covers a key that was exactly "_id", which is reduced to "" and returned as is.
        if(SWCStringUtils.isEmpty(keyWithoutId)){
            return keyWithoutId;
        }
        // replaceAll takes a regex, so the dot is escaped to match a literal "." rather than any
        // character.
        return keyWithoutId.replaceAll("\\.","_");
    }
}
