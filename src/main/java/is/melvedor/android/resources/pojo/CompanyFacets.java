/*
 * Holds no fields, so the facets object in company list metadata decodes to an empty instance.
 */
package is.melvedor.android.resources.pojo;

public class CompanyFacets {
}
