package com.rentalio.flexmls.common;

/**
 * Class representing a full field name which includes the group name, and field name.
 */
public class FullFieldName {

    /**
     * This constructor is explicitly private as a way to initialize the instance of this object.
     * This way the class acts as both factory for its instantiation & as the data class which
     * methods as a POJO.
     *
     * @param fieldName - The short form of the field name, as appropriately used within HQL like queries.
     * @param groupName The group where the field can be found. Can be null.
     */
    private FullFieldName(String fieldName, String groupName) {
        this.fieldName = fieldName;
        this.groupName = groupName;
    }

    private String fieldName;

    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Does this FullFieldName instance contain a GroupName?
     *
     * @return {@code true} if there is a group name, {@code false} otherwise.
     */
    public boolean hasGroupName() {
        // An empty group name counts as no group, the same as null, matching
        // generateFullyQualifiedName.
        return groupName != null && !groupName.isEmpty();
    }

    /**
     * Create an instance of {@link com.rentalio.flexmls.common.FullFieldName}, based on the input fully qualified name.
     * The fully qualified names are expected to be of certain format. This uses a "." (dot operator) to parse groups.
     *
     * @param fullyQualifiedFieldName - The field name to be parsed.
     * @return An instance of {@link com.rentalio.flexmls.common.FullFieldName} based on the field name.
     */
    public static FullFieldName createFromFullyQualifiedFieldName(String fullyQualifiedFieldName) {
        // split takes a regex, so the dot is escaped. A dot inside a quoted name yields more than
        // two parts and ends in the default branch.
        String[] parts = fullyQualifiedFieldName.split("\\.");
        String fieldName;
        String groupName = null;
        switch (parts.length) {
            case 1:
                fieldName = parts[0];
                // no group name, which is fine.
                break;
            // The first and last characters of each part are dropped without checking them. For
            // example, "Location"."City" gives group Location and field City. A part shorter than
            // two characters makes substring throw StringIndexOutOfBoundsException.
            case 2:
                // Format: "groupName"."fieldName"
                // Strip the starting and ending characters.
                fieldName = parts[1].substring(1, parts[1].length() - 1);
                // strip the starting and ending characters.
                groupName = parts[0].substring(1, parts[0].length() - 1);
                break;
            default:
                throw new IllegalStateException(String.format("Couldn't handle %s", fullyQualifiedFieldName));
        }
        return new FullFieldName(fieldName, groupName);
    }

    /**
     * Generates a fully qualified name given a field name and a group name.
     *
     * Note: use this method to avoid the case where groupname is null.  Since the Standard Fields don't show with in any group
     * and since the combination of Field Name, and GroupName is important together, Null Group names are possible, unlike
     * one might expect.
     *
     * @param fieldName - Name of the field.
     * @param groupName - Group name of the field.
     * @return Fully qualified form of the field name.
     */
    public static String generateFullyQualifiedName(String fieldName, String groupName) {
        return generateFullyQualifiedName(fieldName, groupName, /* forbiddenGroupName */ null);
    }

    /**
     * Generates a fully qualified name given a field name and a group name.
     *
     * Note: use this method to avoid the case where groupname is null.  Since the Standard Fields don't show with in any group
     * and since the combination of Field Name, and GroupName is important together, Null Group names are possible, unlike
     * one might expect.
     *
     * @param fieldName - Name of the field.
     * @param groupName - Group name of the field.
     * @param forbiddenGroupName - When this is "StandardFields", this method returns just field name, without any grouping.
     * @return Fully qualified form of the field name.
     */
    public static String generateFullyQualifiedName(
            String fieldName,
            String groupName,
            String forbiddenGroupName) {
        // This check wins over groupName: even a non-empty group is dropped.
        if ("StandardFields".equals(forbiddenGroupName)) {
            return fieldName;
        }
        // This is the inverse of createFromFullyQualifiedFieldName: field City in group Location
        // becomes "Location"."City". A null or empty group returns the bare field name.
        return groupName == null || groupName.isEmpty()
                ? fieldName
                // Wrap both parts in double quotes
                : String.format("\"%s\".\"%s\"", groupName, fieldName);
    }
}
