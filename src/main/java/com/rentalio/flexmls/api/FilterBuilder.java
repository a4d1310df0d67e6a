/*
 * Assembles one search filter string from selections passed in through chained setters, each of
 * which only stores its input and returns this. build() discards any earlier result and appends
 * clauses in a fixed order: statuses, property types, MLS ids, open-house and tour day windows,
 * field control searches, the simple filter string, off-market dates, range fields and last a
 * grouped location clause. The status and property translators, ApiUtil and the application's
 * DataManager turn each selection into filter text. getSearchFilter returns the accumulated text
 * trimmed, so it reflects only setters called before the latest build().
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.filter.FieldControlModel;
import com.rentalio.flexmls.filter.FilterTranslatorFactory;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class to hold all filter options the user has chosen and will be sent off to the server (usually).
 * It is preferred that you use the builder pattern (new FilterBuilder().setStatus(xxx).build())
 */
public class FilterBuilder {

    /**
     * Location items with this standard name form the street address group, and the same text
     * names the field in that group's clause.
     */
    private static final String SEARCH_PARAMETER_STREET_ADDRESS = "StreetAddress";
    private static final String LOG_TAG = GeneralUtil.logTagForClass(FilterBuilder.class);
    private String[] mlsIds;
    private List<ListField> statuses;
    private List<PropertyType> propertyTypes;
    private List<FieldControlModel> fieldControlModels;
    private List<RangeField> rangeFields;
    /**
     * The iteration order of this set decides the order of items within each location group and
     * which boundary item is kept.
     */
    private Set<LocationItem> locations;
    private int openHouseDays;
    private int tourDays;
    private List<FieldControlModel> offMarketDateModels;
    private String simpleFilterString;

    /**
     * Holds the result of the latest build(); it starts empty, so getSearchFilter before any build
     * returns an empty string.
     */
    StringBuilder filter = new StringBuilder();

    public FilterBuilder setMlsIds(String[] mlsIds) {
        this.mlsIds = mlsIds;

        return this;
    }

    public FilterBuilder setStatus(List<ListField> statuses) {
        this.statuses = statuses;

        return this;
    }

    public FilterBuilder setPropertyTypes(List<PropertyType> propertyTypes) {
        this.propertyTypes = propertyTypes;

        return this;
    }

    public FilterBuilder setOpenHouseDays(int openHouseDays) {
        this.openHouseDays = openHouseDays;

        return this;
    }

    public FilterBuilder setTourDays(int tourDays) {
        this.tourDays = tourDays;

        return this;
    }

    public FilterBuilder setFieldControlModels(List<FieldControlModel> fieldControlModels) {
        this.fieldControlModels = fieldControlModels;

        return this;
    }

    public FilterBuilder setRangeFields(List<RangeField> fields) {
        this.rangeFields = fields;

        return this;
    }

    public FilterBuilder build() {
        // A fresh builder on each call keeps repeated build() calls from appending onto the
        // previous result.
        filter = new StringBuilder();

        // Status filter
        if (statuses != null && statuses.size() > 0) {
            String statusTranslation = FilterTranslatorFactory.getStatusTranslator().getStatusString(statuses);
            filter.append(String.format("%s", statusTranslation));
        }

        // AND (PropertyType Eq 'A')
        if (propertyTypes != null && propertyTypes.size() > 0) {
            String propertyTypeTranslation = FilterTranslatorFactory.getPropertyTranslator().getPropertyFilterString(propertyTypes);
            // The first clause goes in bare and each later one gets " AND " in front, e.g. a
            // status clause S then a property clause P gives "S AND P"; the MLS id, open-house and
            // tour clauses below follow the same rule.
            if (filter.length() == 0) {
                filter.append(String.format("%s", propertyTypeTranslation));
            } else {
                filter.append(String.format(" %s %s", "AND", propertyTypeTranslation));
            }
        }

        // AND MlsID Eq '1234'
        if (mlsIds != null && mlsIds.length > 0) {
            // ApiUtil.mlsIdEquals turns all given ids into one clause; a null or empty array adds
            // nothing.
            String mlsIdFormat = ApiUtil.getInstance().mlsIdEquals(mlsIds);

            if (filter.length() == 0) {
                filter.append(String.format("%s", mlsIdFormat));
            } else {
                filter.append(String.format(" %s %s", "AND", mlsIdFormat));
            }
        }

        // AND OpenHouses Bt days(0),days(7)
        if (openHouseDays > 0) {
            // openHouseDays 3 produces OpenHouses Bt days(0),days(3); zero or negative counts add
            // nothing. tourDays below works the same way with TourOfHomes.
            String ohFormat = String.format("OpenHouses Bt days(0),days(%s)", openHouseDays);

            if (filter.length() == 0) {
                filter.append(String.format("%s", ohFormat));
            } else {
                filter.append(String.format(" %s %s", "AND", ohFormat));
            }
        }

        // AND TourOfHomes Bt days(0),days(7)
        if (tourDays > 0) {
            String tohFormat = String.format("TourOfHomes Bt days(0),days(%s)", tourDays);

            if (filter.length() == 0) {
                filter.append(String.format("%s", tohFormat));
            } else {
                filter.append(String.format(" %s %s", "AND", tohFormat));
            }
        }

        // Each model's non-empty search string is appended after one space exactly as the model
        // returns it, with no connector added here; empty strings are skipped.
        if (fieldControlModels != null) {
            StringBuilder subFilter = new StringBuilder();
            for (FieldControlModel controlModel : fieldControlModels) {
                String search = controlModel.getSearchString();
                if (search.length() > 0) {
                    subFilter.append(String.format(" %s", search));
                }
            }
            filter.append(subFilter.toString());
        }

        // Appended bare when it is the first clause; otherwise "AND " goes in front unless already
        // there, e.g. "Beds Ge 3" becomes " AND Beds Ge 3". The prefixed text is written back to
        // the field, so a later build() finds it already starting with AND.
        if (simpleFilterString != null && simpleFilterString.length() > 0) {
            if (filter.length() == 0) {
                filter.append(simpleFilterString);
            } else {
                if (!simpleFilterString.startsWith("AND")) {
                    simpleFilterString = "AND " + simpleFilterString;
                }
                filter.append(String.format(" %s", simpleFilterString));
            }
        }

        if (offMarketDateModels != null) {
            StringBuilder subFilter = new StringBuilder();

            // True only when exactly one status is selected; it is passed to each off-market
            // model's getDateSearchString, and empty results are skipped as above.
            boolean eqnOverride = (statuses != null && statuses.size() == 1);

            for (FieldControlModel offMarketModel : offMarketDateModels) {
                String search = offMarketModel.getDateSearchString(eqnOverride);
                if (search.length() > 0) {
                    subFilter.append(String.format(" %s", search));
                }
            }

            filter.append(subFilter.toString());
        }

        if (rangeFields != null) {
            StringBuilder rangeSubFilter = new StringBuilder();

            // Each range goes through ApiUtil.operationWithFieldRange with its operator, field and
            // from/to bounds and is appended after a space.
            for (RangeField rangeField : rangeFields) {
                String rangeFilter = ApiUtil
                        .getInstance()
                        .operationWithFieldRange(rangeField.getOperator(),
                                rangeField.getField(), rangeField.getFrom(), rangeField.getTo());
                rangeSubFilter.append(String.format(" %s", rangeFilter));
            }

            filter.append(rangeSubFilter.toString());
        }

        if (locations != null) {

            StringBuilder locationFilter = new StringBuilder();

            // One bucket per kind of location; the else branch below groups every other item under
            // the Field that DataManager returns for its standard name.
            List<LocationItem> zipFilteredItems = new LinkedList<>();
            List<LocationItem> addressFilteredItems = new LinkedList<>();
            List<LocationItem> cityFilteredItems = new LinkedList<>();
            List<LocationItem> areaFilteredItems = new LinkedList<>();
            List<LocationItem> stateFilteredItems = new LinkedList<>();
            List<LocationItem> countyFilteredItems = new LinkedList<>();
            List<LocationItem> subdivisionFilteredItems = new LinkedList<>();
            List<LocationItem> radiusItems = new LinkedList<>();
            Map<Field, LinkedList<LocationItem>> locationFilteredItems = new HashMap<>();
            LocationItemExt boundaryItem = null;

            DataManager dm = FlexMlsApplication.getInstance().getDataManager();

            // Checks run in this order and the first match wins: standard names for postal code,
            // street address, city, area, state, county and subdivision, then the display values
            // that mark radius and boundary items. Only one boundary item is kept, the last one
            // the set yields, and it must be a LocationItemExt for the cast.
            for (LocationItem locationItem : locations) {
                if (locationItem.getStandardFieldName().equals(StandardFieldName.PostalCode.name())) {
                    zipFilteredItems.add(locationItem);
                } else if (locationItem.getStandardFieldName().equals(SEARCH_PARAMETER_STREET_ADDRESS)) {
                    addressFilteredItems.add(locationItem);
                } else if (locationItem.getStandardFieldName().equals(StandardFieldName.City.name())) {
                    cityFilteredItems.add(locationItem);
                } else if (locationItem.getStandardFieldName().equals(StandardFieldName.MLSAreaMinor.name())) {
                    areaFilteredItems.add(locationItem);
                } else if (locationItem.getStandardFieldName().equals(StandardFieldName.StateOrProvince.name())) {
                    stateFilteredItems.add(locationItem);
                } else if (locationItem.getStandardFieldName().equals(StandardFieldName.CountyOrParish.name())) {
                    countyFilteredItems.add(locationItem);
                } else if (locationItem.getStandardFieldName().equals(StandardFieldName.SubdivisionName.name())) {
                    subdivisionFilteredItems.add(locationItem);
                } else if ("LocationItemNameRadius".equals(locationItem.getFieldDisplayValue())) {
                    radiusItems.add(locationItem);
                } else if ("LocationItemNameBoundary".equals(locationItem.getFieldDisplayValue())) {
                    boundaryItem = (LocationItemExt) locationItem;
                } else {
                    // Get-or-create: items whose standard name maps to the same Field key share
                    // one list.
                    Field f = dm.getField(locationItem.getStandardFieldName());
                    LinkedList<LocationItem> list = null;
                    if (locationFilteredItems.containsKey(f)) {
                        list = locationFilteredItems.get(f);
                    } else {
                        list = new LinkedList<>();
                    }
                    list.add(locationItem);
                    locationFilteredItems.put(f, list);
                }
            }

            Field zipField = dm.getField(StandardFieldName.PostalCode.name());
            Field cityField = dm.getField(StandardFieldName.City.name());
            Field areaField = dm.getField(StandardFieldName.MLSAreaMinor.name());
            Field stateField = dm.getField(StandardFieldName.StateOrProvince.name());
            Field countyField = dm.getField(StandardFieldName.CountyOrParish.name());
            Field subdivisionField = dm.getField(StandardFieldName.SubdivisionName.name());

            // Each group becomes an OR-joined list of equality clauses, built by ApiUtil from each
            // item's fieldValue property with single-quote quoting; the postal code call also
            // passes "*". Street address is named by its literal search parameter rather than a
            // Field.
            String zipLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", zipField,
                            zipFilteredItems, "'", "fieldValue", "*", ",");
            String addressLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", SEARCH_PARAMETER_STREET_ADDRESS,
                            addressFilteredItems, "'", "fieldValue", ",");
            String cityLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", cityField,
                            cityFilteredItems, "'", "fieldValue", ",");
            String areaLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", areaField,
                            areaFilteredItems, "'", "fieldValue", ",");
            String stateLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", stateField,
                            stateFilteredItems, "'", "fieldValue", ",");
            String countyLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", countyField,
                            countyFilteredItems, "'", "fieldValue", ",");
            String subdivisionLocationFilter = ApiUtil
                    .operationWithFieldEqualsValueListViaReflection("OR", subdivisionField,
                            subdivisionFilteredItems, "'", "fieldValue", ",");
            String genLocationFilter = "";

            if (!locationFilteredItems.isEmpty()) {
                // Groups for other fields use each item's displayValue instead and are
                // concatenated into one string, each preceded by a space.
                for (Field key : locationFilteredItems.keySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(genLocationFilter);
                    sb.append(" ");
                    sb.append(ApiUtil
                            .operationWithFieldEqualsValueListViaReflection("OR", key,
                                    locationFilteredItems.get(key), "'", "displayValue", ","));
                    genLocationFilter = sb.toString();
                }
            }


            String radiusLocationFilter = ApiUtil.getInstance().radiusEq(radiusItems);

            // This array fixes the order of the groups in the final location clause; the boundary
            // clause, when present, is added last.
            String[] filters = new String[]{zipLocationFilter, addressLocationFilter, cityLocationFilter,
                    areaLocationFilter, stateLocationFilter, countyLocationFilter, subdivisionLocationFilter,
                    radiusLocationFilter, genLocationFilter};

            // The boundary clause follows the generic location groups.
            if (boundaryItem != null) {
                String boundaryLocationFilter = ApiUtil.getInstance().boundaryEq(boundaryItem);
                filters = new String[]{zipLocationFilter, addressLocationFilter, cityLocationFilter,
                        areaLocationFilter, stateLocationFilter, countyLocationFilter, subdivisionLocationFilter,
                        radiusLocationFilter, genLocationFilter, boundaryLocationFilter};
            }

            // Blank groups are skipped after trimming. The first non-empty group loses its first
            // "OR " occurrence and later groups are appended after a space unchanged, so groups
            // shaped "OR A" and "OR B" join as "A OR B".
            for (String key : filters) {
                key = key.trim();
                if (key.length() > 0) {
                    if (locationFilter.length() == 0) {
                        locationFilter.append(key.replaceFirst("OR ", ""));
                    } else {
                        locationFilter.append(" ").append(key);
                    }
                }
            }

            // Unless the joined text already starts with AND, it is put in parentheses behind "
            // AND ", e.g. "A OR B" becomes " AND (A OR B)".
            if (locationFilter.length() > 0) {
                String key = locationFilter.toString().trim();
                if (!key.startsWith("AND")) {
                    key = String.format(" %s (%s)", "AND", key);
                } else {
                    key = String.format(" %s", key);
                }

                filter.append(key);
            }
        }

        return this;
    }

    /**
     * Trimming removes the leading space that the space-prefixed clauses add when one of them
     * comes first.
     */
    public String getSearchFilter() {
        return filter.toString().trim();
    }

    public FilterBuilder setLocations(Set<LocationItem> locations) {
        this.locations = locations;

        return this;
    }

    public FilterBuilder setOffMarketDateModels(List<FieldControlModel> offMarketDateModels) {
        this.offMarketDateModels = offMarketDateModels;

        return this;
    }

    public FilterBuilder setSimpleFilterString(String simpleFilterString) {
        this.simpleFilterString = simpleFilterString;

        return this;
    }

    /**
     * Inputs for one range clause, passed to ApiUtil.operationWithFieldRange in build(); the
     * operator is fixed at construction while the field and bounds have setters.
     */
    public static class RangeField {
        private String operator;
        private Field field;
        private String from;
        private String to;

        public RangeField(String operator, Field field, String from, String to) {
            this.operator = operator;
            this.field = field;
            this.from = from;
            this.to = to;
        }

        public String getOperator() {
            return operator;
        }

        public Field getField() {
            return field;
        }

        public void setField(Field field) {
            this.field = field;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}
