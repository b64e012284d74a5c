// Stand-in for the payroll base module's tax switch. Setting: system property standin.taxcal.enable
// (true/false, default true) says whether tax calculation is enabled, for any country.
package kd.swc.hsbp.business.taxservice;

public class TaxCalServiceHelper {
    public static Boolean getTaxCalEnableStatusByCountryId(Long countryId) {
        return Boolean.valueOf(System.getProperty("standin.taxcal.enable", "true"));
    }
}
