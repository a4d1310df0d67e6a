/*
 * Models a saved search template: its identity, property type codes and field references. Gson
 * reads and writes it as JSON, and Android passes it between components as a Parcelable. Both
 * constructors call setNullsToDefaultValue, so strings start empty and the array and lists start
 * empty; the parcel constructor relies on this because readTypedList fills existing lists.
 * getFields lazily resolves each field reference into a full Field through the application's data
 * manager and caches the result. getFilteredFields removes quick-search exclusions from that same
 * cached list, and equality uses only the id.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.common.FullFieldName;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchTemplate implements Parcelable{

    /**
     * Marks the locally built fallback template; isFallbackConsumerTemplate compares ids against
     * it.
     */
    private static final String DEFAULT_SEARCH_TEMPLATE_ID = "fbs_default_search_template";

    private static final String DEFAULT_SEARCH_TEMPLATE_NAME = "New Search";
    private static final String LOG_TAG = "SearchTemplate";

    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("Name")
    private String name;

    @SerializedName("OwnerId")
    private String ownerId;

    @SerializedName("ViewId")
    private String viewId;

    @SerializedName("Id")
    private String id;

    @SerializedName("PropertyTypes")
    private String[] propertyTypeCodes;

    @SerializedName("MlsId")
    private String mlsId;

    @SerializedName("Fields")
    private List<SearchTemplateField> searchTemplateFields;

    /**
     * Cache that getFields fills. It has no serialized-name annotation, so toJson writes it under
     * its Java name.
     */
    private List<Field> fullFields;

    public SearchTemplate() {
        setNullsToDefaultValue();
    }

    /**
     * Reads values in the exact order writeToParcel writes them. viewId is not in the parcel, so
     * it keeps its empty default. The array length comes first to size the array for
     * readStringArray. The typed lists are read into the empty lists that setNullsToDefaultValue
     * just created, which is why that call must come first.
     */
    private SearchTemplate(Parcel in) {
        setNullsToDefaultValue();
        resourceUri = in.readString();
        name = in.readString();
        ownerId = in.readString();
        id = in.readString();
        propertyTypeCodes = new String[in.readInt()];
        in.readStringArray(propertyTypeCodes);
        mlsId = in.readString();
        in.readTypedList(searchTemplateFields, SearchTemplateField.CREATOR);
        in.readTypedList(fullFields, Field.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the parcel constructor reads, with the array length before the array.
     * The length call needs propertyTypeCodes to be non-null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(resourceUri);
        out.writeString(name);
        out.writeString(ownerId);
        out.writeString(id);
        out.writeInt(propertyTypeCodes.length);
        out.writeStringArray(propertyTypeCodes);
        out.writeString(mlsId);
        out.writeTypedList(searchTemplateFields);
        out.writeTypedList(fullFields);
    }

    public static final Parcelable.Creator<SearchTemplate> CREATOR = new Parcelable.Creator<SearchTemplate>() {
        @Override
        public SearchTemplate createFromParcel(Parcel in) {
            return new SearchTemplate(in);
        }

        @Override
        public SearchTemplate[] newArray(int size) {
            return new SearchTemplate[size];
        }
    };

    /**
     * Replaces each null with an empty string, an empty array or an empty list, so getters and
     * parceling do not meet null. Fields that are already set are kept.
     */
    public void setNullsToDefaultValue() {
        if (resourceUri == null) {
            resourceUri = "";
        }
        if (name == null) {
            name = "";
        }
        if (ownerId == null) {
            ownerId = "";
        }
        if (viewId == null) {
            viewId = "";
        }
        if (id == null) {
            id = "";
        }
        if (propertyTypeCodes == null) {
            propertyTypeCodes = new String[0];
        }
        if (mlsId == null) {
            mlsId = "";
        }
        if (searchTemplateFields == null) {
            searchTemplateFields = new ArrayList<>();
        }
        if (fullFields == null) {
            fullFields = new ArrayList<>();
        }
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getPropertyTypeCodes() {
        return propertyTypeCodes;
    }

    public void setPropertyTypeCodes(String[] propertyTypeCodes) {
        this.propertyTypeCodes = propertyTypeCodes;
    }

    public String getMlsId() {
        return mlsId;
    }

    public void setMlsId(String mlsId) {
        this.mlsId = mlsId;
    }

    public List<SearchTemplateField> getSearchTemplateFields() {
        return searchTemplateFields;
    }

    /**
     * True for the template built by getDefaultTemplate, and for any template that has the same
     * id.
     */
    public boolean isFallbackConsumerTemplate() {
        return DEFAULT_SEARCH_TEMPLATE_ID.equals(this.getId());
    }

    public void setSearchTemplateFields(List<SearchTemplateField> searchTemplateFields) {
        this.searchTemplateFields = searchTemplateFields;
    }

    /**
     * Resolves fields only while the cache is empty, so later calls return the same list,
     * including removals made by getFilteredFields. A resolved Field is kept only when it has a
     * non-empty MLS id and a fully qualified name not seen before. For example, references A, B, A
     * give [A, B] and one duplicate event. If no lookup yields an MLS id, the cache stays empty
     * and resolution repeats on the next call.
     */
    public List<Field> getFields() {
        if (this.fullFields.size() == 0) {
            List<String> addedFields = new ArrayList<>();
            boolean dupeFieldsFound = false;
            for (SearchTemplateField field : searchTemplateFields) {
                Field flexMlsField = FlexMlsApplication.getInstance().getDataManager().getField(field.getFullyQualifiedFieldName());
                if (flexMlsField.getMlsId() == null || flexMlsField.getMlsId().isEmpty()) {
                    // Field has no MLS id: report it and leave it out
                    String anomalyMessage = String.format("Couldn't find %s for mls %s", field.getFullyQualifiedFieldName(), FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId());
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, anomalyMessage);
                    Log.w(LOG_TAG, anomalyMessage);
                } else if (addedFields.contains(flexMlsField.getFullyQualifiedFieldName())) {
                    dupeFieldsFound = true;
                } else {
                    addedFields.add(flexMlsField.getFullyQualifiedFieldName());
                    this.fullFields.add(flexMlsField);
                }
            }
            // One event is logged per call, however many duplicates were dropped.
            if (dupeFieldsFound) {
                FlurryUtil.logEvent(FlurryEvent.SEARCH_TEMPLATE_DUPLICATE_FIELDS, String.format("Duplicate fields found in search template %s", resourceUri));
            }
        }

        return fullFields;
    }

    /**
     * A non-empty list stops getFields from resolving; an empty list makes it resolve again.
     */
    public void setFields(List<Field> fullFields) {
        this.fullFields = fullFields;
    }

    /**
     * Return fields, with fields that should be excluded for quick search templates removed
     */
    public List<Field> getFilteredFields() {
        // Works on the cached list itself, so removed fields are also gone from later getFields
        // calls. A null list is logged and returned as null.
        List<Field> fields = this.getFields();
        List<StandardFieldName> excludedFields = FlexMlsApplication.getInstance().getDataManager().getQuickSearchTemplateExcludedFieldNames();
        if (fields == null) {
            Log.e(LOG_TAG, "Bug: Fields member is null and should not be");
        } else {
            Iterator<Field> fieldIter = fields.iterator();
            while(fieldIter.hasNext()) {
                Field f = fieldIter.next();
                // Compares each exclusion's enum constant name with the field's plain name. The
                // break stops after the first match, so remove is called at most once per field.
                for (StandardFieldName excludedField : excludedFields) {
                    if (excludedField.name().equals(f.getFieldName())) {
                        fieldIter.remove();
                        break;
                    }
                }
            }


        }


        return fields;
    }

    public String toString(){
        return this.getName();
    }

    /**
     * Templates with the same id are equal whatever their name or fields. hashCode uses the same
     * id, so the two stay consistent in hash sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchTemplate that = (SearchTemplate) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
    
    /**
     * Uses a default Gson, so members appear under their annotated names such as "Name" and
     * "Fields".
     */
    public static String toJson(List<SearchTemplate> searchTemplates) {
    	return new Gson().toJson(searchTemplates);
    }
    
    /**
     * The TypeToken keeps the element type, so Gson builds SearchTemplate objects rather than
     * maps. Gson uses the no-arg constructor, so members absent from the JSON keep their empty
     * defaults.
     */
    public static List<SearchTemplate> fromJson(String json) {
    	Type type = new TypeToken<List<SearchTemplate>>(){}.getType();
    	return new Gson().fromJson(json, type);
    }

    /**
     * Builds an unsaved template with the fallback id, the name "New Search" and eight field
     * references in the array's order. Each reference has domain "StandardFields" and no group.
     */
    public static SearchTemplate getDefaultTemplate() {
        SearchTemplate fbsDefaultTemplate = new SearchTemplate();

        StandardFieldName[] fieldNames = new StandardFieldName[]{
                StandardFieldName.MlsStatus,
                StandardFieldName.PropertyType,
                StandardFieldName.OpenHouses,
                StandardFieldName.BedsTotal,
                StandardFieldName.BathsTotal,
                StandardFieldName.ListPrice,
                StandardFieldName.YearBuilt,
                StandardFieldName.BuildingAreaTotal
        };

        fbsDefaultTemplate.setId(DEFAULT_SEARCH_TEMPLATE_ID);
        fbsDefaultTemplate.setName(DEFAULT_SEARCH_TEMPLATE_NAME);

        List<SearchTemplateField> stfieldNameList = new ArrayList<>(fieldNames.length);
        for (StandardFieldName fieldName : fieldNames) {
            SearchTemplateField searchField = new SearchTemplateField("StandardFields", null, fieldName.name());
            stfieldNameList.add(searchField);
        }

        fbsDefaultTemplate.setSearchTemplateFields(stfieldNameList);

        return fbsDefaultTemplate;
    }

    /**
     * References one field by domain, group and name as stored in a template, and can be parceled
     * on its own.
     */
    public static class SearchTemplateField implements Parcelable {
        @SerializedName("Domain")
        private String domain;

        @SerializedName("GroupField")
        private String groupFieldName;

        @SerializedName("Field")
        private String fieldName;

        /**
         * Reads in the same order writeToParcel writes.
         */
        private SearchTemplateField(Parcel in){
            domain = in.readString();
            groupFieldName = in.readString();
            fieldName = in.readString();
        }

        public SearchTemplateField() {
        }

        public SearchTemplateField(String domain, String groupFieldName, String fieldName) {
            this.domain = domain;
            this.groupFieldName = groupFieldName;
            this.fieldName = fieldName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(domain);
            out.writeString(groupFieldName);
            out.writeString(fieldName);
        }

        public static final Parcelable.Creator<SearchTemplateField> CREATOR = new Parcelable.Creator<SearchTemplateField>() {
            @Override
            public SearchTemplateField createFromParcel(Parcel in) {
                return new SearchTemplateField(in);
            }

            @Override
            public SearchTemplateField[] newArray(int size) {
                return new SearchTemplateField[size];
            }
        };

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getGroupFieldName() {
            return groupFieldName;
        }

        public void setGroupFieldName(String groupFieldName) {
            this.groupFieldName = groupFieldName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * Joins name, group and domain through FullFieldName. getFields uses this string as its
         * lookup key.
         */
        public String getFullyQualifiedFieldName() {
            return FullFieldName.generateFullyQualifiedName(this.getFieldName(), this.getGroupFieldName(), this.getDomain());
        }

        @Override
        public String toString() {
            return "SearchTemplateField{" +
                    "domain='" + domain + "'" +
                    ", groupFieldName='" + groupFieldName + "'" +
                    ", fieldName='" + fieldName + '\'' +
                    '}';
        }
    }
    
}
