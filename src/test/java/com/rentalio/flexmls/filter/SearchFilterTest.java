/*
 * Checks the filter text produced by FilterBuilder, the FieldControlModel subclasses and
 * AccountFilterBuilder for given inputs. Before each test the shared DataManager gets MlsId M1 and
 * a single default MLS id. One default MLS keeps statuses and property types written by their own
 * names instead of merged by standard name. Helpers parse fields and values with Gson and register
 * fields through DataManager, so the models hold the Field objects the app would look up. Each
 * case sets up a builder, calls build, and reads getSearchFilter; several rebuild the same builder
 * after changing an input.
 */
package com.rentalio.flexmls.filter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.BaseAccountInfo;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FilterBuilder;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.LocationItemExt;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.api.SystemSearchInfo;
import com.rentalio.flexmls.common.FullFieldName;
import com.rentalio.flexmls.map.Point;
import com.rentalio.flexmls.map.Polygon;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The _filter text of FilterBuilder, FieldControlModel and AccountFilterBuilder. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    /**
     * Gson reads the single-quoted JSON used throughout because fromJson parses leniently.
     */
    private final Gson gson = new Gson();
    private DataManager dm;

    /**
     * Runs before each test, so a test that changes SystemInfo or SystemSearchInfo does not affect
     * the others.
     */
    @Before
    public void setUp() {
        dm = FlexMlsApplication.getInstance().getDataManager();
        dm.setSystemInfo(gson.fromJson("{'MlsId':'M1'}", SystemInfo.class));
        dm.setSystemSearchInfo(searchInfo("{'DefaultMlsId':['M1']}"));
    }

    private SystemSearchInfo searchInfo(String json) {
        return gson.fromJson(json, SystemSearchInfo.class);
    }

    /** Stored as the download stores it, read back through DataManager. */
    private Field field(String group, String name, String json) {
        // Registers a one-entry map under the group for MLS M1, then fetches the field by its
        // qualified name. In the expected texts, group "Schools" shows as \"Schools\".\"District\"
        // and group "" as a bare name.
        Map<String, Field> map = new HashMap<>();
        map.put(name, gson.fromJson(json, Field.class));
        dm.addFieldMap(group, map, "M1");
        return dm.getField(FullFieldName.generateFullyQualifiedName(name, group));
    }

    /**
     * Every model in these tests is set checked before being passed to a builder.
     */
    private FieldControlModel model(FieldControlModel m, Field f) {
        m.setField(f);
        m.setChecked(true);
        return m;
    }

    private ListField value(String json) {
        return gson.fromJson(json, ListField.class);
    }

    /**
     * Each argument is "Name/StandardStatus", and the name also serves as Value: "Short
     * Sale/Active" gives Name and Value "Short Sale" with StandardStatus "Active". An argument
     * without "/" makes s[1] throw.
     */
    private List<ListField> statuses(String... nameAndStandard) {
        ListField[] result = new ListField[nameAndStandard.length];
        for (int i = 0; i < result.length; i++) {
            String[] s = nameAndStandard[i].split("/");
            result[i] = value("{'Name':'" + s[0] + "','Value':'" + s[0] + "','StandardStatus':'" + s[1] + "'}");
        }
        return Arrays.asList(result);
    }

    /**
     * Two Residential types, A and B, and one Land type, C. Tests take all three or the first two.
     */
    private List<PropertyType> types() {
        return Arrays.asList(gson.fromJson("[{'Code':'A','PropertyClass':'Residential'},"
                + "{'Code':'B','PropertyClass':'Residential'},{'Code':'C','PropertyClass':'Land'}]", PropertyType[].class));
    }

    @Test
    public void clausesAreJoinedInOrderAndARebuildGivesTheSameText() {
        // A character value gets a trailing wildcard: "Mes" becomes 'Mes*'.
        FieldControlModel city = model(new FieldControlModel(), field("", "City", "{'Type':'Character'}"));
        city.setTextValue1("Mes");
        FieldControlModel beds = model(new FieldControlModel(), field("", "BedsTotal", "{'Type':'Integer'}"));
        // Only the second bound is set, so the clause is "BedsTotal Le 4".
        beds.setTextValue2("4");
        // A list field writes its selected values comma-joined and quotes its group and name.
        FieldControlModel district = model(new FieldControlModel(), field("Schools", "District", "{'Type':'Character','HasList':true}"));
        district.setSelectedValues(Arrays.asList(value("{'Value':'East'}"), value("{'Value':'West'}")));
        // Used twice below: the first range gives "Bt 1990,2000", and the second, with an empty
        // and a null bound, adds nothing.
        Field year = field("", "YearBuilt", "{'Type':'Integer'}");

        FilterBuilder fb = new FilterBuilder()
                .setStatus(statuses("Active/Active", "Pending/Pending"))
                .setPropertyTypes(types().subList(0, 2))
                .setMlsIds(new String[]{"M1", "M2"})
                .setOpenHouseDays(7)
                .setTourDays(3)
                .setFieldControlModels(Arrays.asList(city, beds, district))
                .setSimpleFilterString("ListPrice Le 500000")
                .setRangeFields(Arrays.asList(new FilterBuilder.RangeField("AND", year, "1990", "2000"),
                        new FilterBuilder.RangeField("AND", year, "", null)))
                .build();

        // Clauses come in a fixed order: status, types, MLS ids, open house and tour windows as
        // days(0) to days(n), models in list order, the simple string, then ranges. All are joined
        // by " AND ".
        String expected = "MlsStatus Eq 'Active','Pending' AND PropertyType Eq 'A','B' AND MlsId Eq 'M1','M2'"
                + " AND OpenHouses Bt days(0),days(7) AND TourOfHomes Bt days(0),days(3)"
                + " AND City Eq 'Mes*' AND BedsTotal Le 4 AND \"Schools\".\"District\" Eq 'East','West'"
                + " AND ListPrice Le 500000 AND YearBuilt Bt 1990,2000";
        assertEquals(expected, fb.getSearchFilter());
        // A second build gives the same text, so rebuilding replaces the filter rather than
        // appending clauses again.
        assertEquals(expected, fb.build().getSearchFilter());
        // A single clause has no leading AND.
        assertEquals("ListPrice Le 500000", new FilterBuilder().setSimpleFilterString("ListPrice Le 500000").build().getSearchFilter());
    }

    @Test
    public void multiMlsMergesStatusesAndTypesByTheirStandardNamesExceptForTheExemptMls() {
        // With two default MLS ids, statuses merge by StandardStatus: Active and Short Sale both
        // become 'Active', once, and Sold becomes 'Closed'. Types merge by PropertyClass into
        // 'Residential' and 'Land'.
        dm.setSystemSearchInfo(searchInfo("{'DefaultMlsId':['M1','M2']}"));
        FilterBuilder fb = new FilterBuilder()
                .setStatus(statuses("Active/Active", "Short Sale/Active", "Sold/Closed"))
                .setPropertyTypes(types());

        assertEquals("StandardStatus Eq 'Active','Closed' AND PropertyClass Eq 'Residential','Land'",
                fb.build().getSearchFilter());

        // With this MlsId the same builder keeps MlsStatus names and PropertyType codes despite
        // the two defaults, so build reads DataManager again each time.
        dm.setSystemInfo(gson.fromJson("{'MlsId':'20160622112753445171000000'}", SystemInfo.class));
        assertEquals("MlsStatus Eq 'Active','Short Sale','Sold' AND PropertyType Eq 'A','B','C'",
                fb.build().getSearchFilter());
    }

    @Test
    public void offMarketDatesAreWidenedOnlyWhenSeveralStatusesAreChosen() {
        // A relative date writes "Ge days(n)" with the signed quantity, here -30.
        FieldControlModel closed = model(new FieldControlModel(), field("", "CloseDate", "{'Type':'Date'}"));
        closed.setDateRelative(true);
        closed.setDateUnit("days");
        closed.setDateQuantity(-30);
        FieldControlModel canceled = model(new FieldControlModel(), field("", "CancelDate", "{'Type':'Date'}"));
        // Calendar months are zero-based, so months 0 and 1 give the first days of the first two
        // months. They are written as yyyy-MM-dd.
        canceled.setFromDate(new GregorianCalendar(2024, 0, 1).getTime());
        canceled.setToDate(new GregorianCalendar(2024, 1, 1).getTime());
        FilterBuilder fb = new FilterBuilder().setOffMarketDateModels(Arrays.asList(closed, canceled));

        // With one status the date clauses are written plainly.
        fb.setStatus(statuses("Sold/Closed")).build();
        assertEquals("MlsStatus Eq 'Sold' AND CloseDate Ge days(-30) AND CancelDate Bt 2024-01-01,2024-02-01",
                fb.getSearchFilter());

        // With two statuses each off-market date clause gets an OR, so listings of the other
        // statuses are not excluded. The close date is ORed with StandardStatus Ne 'Closed', and
        // the cancel date with CancelDate Eq NULL.
        fb.setStatus(statuses("Sold/Closed", "Cxl/Canceled")).build();
        assertEquals("MlsStatus Eq 'Sold','Cxl' AND (CloseDate Ge days(-30) Or StandardStatus Ne 'Closed')"
                + " AND (CancelDate Bt 2024-01-01,2024-02-01 Or CancelDate Eq NULL)", fb.getSearchFilter());
    }

    @Test
    public void agentBooleanAndDecimalControlsWriteTheirOwnClauses() {
        // The agent model builds its clause from the accounts map's key '7'. With co-list and
        // co-buyer off, only ListAgentId and BuyerAgentId appear, and the clause is written with
        // its own leading AND.
        AgentFieldControlModel agent = (AgentFieldControlModel) model(new AgentFieldControlModel(),
                field("", "ListAgentId", "{'Type':'Character'}"));
        HashMap<String, String> accounts = new HashMap<>();
        accounts.put("7", "Ann");
        agent.setAccounts(accounts);
        agent.setCoListChecked(false);
        agent.setCoBuyerChecked(false);

        FieldControlModel features = model(new FieldControlModel(), field("", "Features", "{'Type':'Boolean'}"));
        // A boolean group writes each selected name as "Eq true". The operators set on the first
        // two values and the third value, which has none, give "NOT Spa Eq true AND Pool Eq true
        // AND (Gated Eq true)".
        features.setBooleanFieldGroup(true);
        features.setSelectedValues(Arrays.asList(value("{'Name':'Spa'}"), value("{'Name':'Pool'}"), value("{'Name':'Gated'}")));
        features.getSelectedValues().get(0).setBooleanOperator("NOT");
        features.getSelectedValues().get(1).setBooleanOperator("AND");

        Field waterfront = gson.fromJson("{'Type':'Boolean','FieldList':[{'Value':'Yes'},{'Value':'No'}]}", Field.class);
        waterfront.setFieldName("Waterfront");
        // Fills the field's unset properties with defaults, since it was parsed directly rather
        // than registered through DataManager.
        waterfront.setNullValuesToDefault();
        FieldControlModel no = model(new FieldControlModel(), waterfront);
        // Selecting only No gives "Waterfront Eq false".
        no.setSelectedValues(Arrays.asList(value("{'Value':'No'}")));
        FieldControlModel both = model(new FieldControlModel(), waterfront);
        // Selecting every value of the list gives no clause at all, since the expected text has
        // one Waterfront clause.
        both.setSelectedValues(waterfront.getFieldList());

        FieldControlModel acres = model(new FieldControlModel(), field("", "Acres", "{'Type':'Decimal'}"));
        // "1.50" is written as 1.5 with Ge. The unparsable "x" adds no upper bound.
        acres.setTextValue1("1.50");
        acres.setTextValue2("x");

        // The model clauses are joined by single spaces, each carrying its own operator, in list
        // order.
        assertEquals("AND (ListAgentId Eq '7' OR BuyerAgentId Eq '7') NOT Spa Eq true AND Pool Eq true AND (Gated Eq true)"
                        + " AND Waterfront Eq false AND Acres Ge 1.5",
                new FilterBuilder().setFieldControlModels(Arrays.asList(agent, features, no, both, acres)).build().getSearchFilter());
    }

    @Test
    public void locationsAreGroupedByFieldOredAndWrappedInOneAndClause() {
        // The location fields are registered so the items can resolve them.
        field("", "PostalCode", "{}");
        field("", "City", "{}");
        field("Schools", "District", "{}");
        // A radius item writes "(Radius Eq lat,lon,radius)"; the float 2f prints as 2.0.
        LocationItemExt radius = new LocationItemExt();
        radius.setFieldDisplayValue("LocationItemNameRadius");
        radius.setLatitude(33.5);
        radius.setLongitude(-111.9);
        radius.setRadius(2f);
        // The display value "East", not the stored value "E1", goes into the clause.
        LocationItem district = new LocationItem("District", "\"Schools\".\"District\"", "E1");
        district.setDisplayValue("East");
        // LinkedHashSet keeps insertion order. Values are grouped by field in order of first
        // appearance, so Mesa and Tempe form one City clause though not adjacent. The zip value
        // "85201,85202" is split, and each part gets a wildcard.
        Set<LocationItem> locations = new LinkedHashSet<>(Arrays.asList(new LocationItem("Zip", "PostalCode", "85201,85202"),
                new LocationItem("City", "City", "Mesa"), radius, new LocationItem("City", "City", "Tempe"), district));
        FilterBuilder fb = new FilterBuilder().setStatus(statuses("Active/Active")).setLocations(locations);

        // Field groups are ORed, the radius is joined with AND, and the whole location part is one
        // parenthesised clause after the status.
        assertEquals("MlsStatus Eq 'Active' AND (PostalCode Eq '85201*','85202*' OR City Eq 'Mesa','Tempe'"
                + " AND (Radius Eq 33.5,-111.9,2.0) OR \"Schools\".\"District\" Eq 'East')", fb.build().getSearchFilter());

        // The polygon is written as longitude-then-latitude pairs, comma-separated, in point
        // order.
        Polygon shape = new Polygon();
        shape.add(new Point(33.5, -111.9));
        shape.add(new Point(33.6, -111.8));
        LocationItemExt boundary = new LocationItemExt();
        boundary.initAsBoundary(shape, FlexMlsApplication.getInstance().getResources());
        // The boundary is added to the set already passed in, and the rebuilt filter includes it,
        // so the set is read at build time.
        locations.add(boundary);
        assertEquals("MlsStatus Eq 'Active' AND (PostalCode Eq '85201*','85202*' OR City Eq 'Mesa','Tempe'"
                        + " AND (Radius Eq 33.5,-111.9,2.0) OR \"Schools\".\"District\" Eq 'East' AND Location Eq polygon('-111.9 33.5,-111.8 33.6'))",
                fb.build().getSearchFilter());

        // A set holding only the radius gives its clause with no outer group parentheses.
        fb.setLocations(new LinkedHashSet<LocationItem>(Arrays.asList(radius)));
        assertEquals("MlsStatus Eq 'Active' AND (Radius Eq 33.5,-111.9,2.0)", fb.build().getSearchFilter());
    }

    @Test
    public void myListingsLimitTheAccountsIdsToItsStatusesAndRecentOffMarketChanges() {
        // CoListAgentId is not searchable, so the expected agents clause below leaves it out.
        field("", "ListAgentId", "{'Searchable':true}");
        field("", "CoListAgentId", "{'Searchable':false}");
        field("", "BuyerAgentId", "{'Searchable':true}");
        field("", "ListOfficeId", "{'Searchable':true}");
        // Maps status values A, C and P to the names Act, Sold and Pend, with their standard
        // statuses.
        dm.setMlsStatusJson("{'D':{'Results':[{'MlsStatus':{'FieldList':[{'Name':'Act','Value':'A','StandardStatus':'Active'},"
                + "{'Name':'Sold','Value':'C','StandardStatus':'Closed'},{'Name':'Pend','Value':'P','StandardStatus':'Pending'}]}}]}}");
        AccountInfo member = gson.fromJson("{'Id':'7','OfficeId':'O1','UserType':'Member'}", AccountInfo.class);

        String agents = "(ListAgentId Eq '7' OR BuyerAgentId Eq '7')";
        // Each default status gets its own branch, ORed together. The Active one is plain, while
        // the Closed one adds StatusChangeDate Ge days(-30), the OffMarketListingsRange quantity
        // of 30 written as a negative day count.
        assertEquals("((" + agents + " AND (MlsStatus Eq 'Act')) OR (" + agents
                        + " AND (MlsStatus Eq 'Sold' AND StatusChangeDate Ge days(-30) )))",
                new AccountFilterBuilder(member, searchInfo("{'MyListingsDefaultMlsStatus':['A','C'],"
                        + "'OffMarketListingsRange':{'FromUnit':'days','FromQuantity':'30'}}")).build());
        // At office level the account clause is ListOfficeId. With no MyListingsDefaultMlsStatus
        // the statuses are Act and Pend, the two whose StandardStatus is not Closed.
        assertEquals("(ListOfficeId Eq 'O1') AND MlsStatus Eq 'Act','Pend'",
                new AccountFilterBuilder(member, searchInfo("{}")).build(BaseAccountInfo.Level.OFFICE));
    }

    @Test(expected = IllegalStateException.class)
    public void anAccountOfUnknownLevelHasNoListingFilter() {
        // UserType Guest matches no account level, and buildFilterClause throws
        // IllegalStateException; null search info is passed here.
        new AccountFilterBuilder(gson.fromJson("{'Id':'7','UserType':'Guest'}", AccountInfo.class), null).buildFilterClause();
    }
}
