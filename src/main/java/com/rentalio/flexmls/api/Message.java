/*
 * Models a message from the messaging API as read by Gson, with its thread state and the sending
 * and receiving participants, and carries it between Android components as a Parcel. Each
 * Parcelable here writes its fields in one order and reads them back in the same order in its
 * private Parcel constructor, so the two must change together. The nested request classes hold the
 * JSON bodies for changing a message's read state and for creating a message, each wrapped as the
 * data of a SparkRequest. CreatedTimeComparator orders messages by their parsed creation time.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.util.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Message implements Parcelable {

    @SerializedName("Id")
    private String id;

    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("Type")
    private String type;

    @SerializedName("Subject")
    private String subject;

    @SerializedName("Body")
    private String body;

    @SerializedName("ListingId")
    private String listingId;

    @SerializedName("ReplyToId")
    private String replyToId;

    /**
     * Boxed so that a missing Read key stays null, distinct from false; the parcel code uses
     * writeValue and readValue to keep that null.
     */
    @SerializedName("Read")
    private Boolean read;

    @SerializedName("ReadTimestamp")
    private String readTimestamp;

    @SerializedName("CreatedTimestamp")
    private String createdTimestamp;

    @SerializedName("EventTimestamp")
    private String eventTimestamp;

    @SerializedName("SenderId")
    private String senderId;

    @SerializedName("RecipientIds")
    private List<String> recipientIds;

    @SerializedName("ThreadInfo")
    private ThreadInfo threadInfo;

//----------- relationship properties
    @SerializedName("Recipients")
    private List<Participant> recipients;

    /**
     * Full sender record, kept beside senderId, which holds only the id.
     */
    @SerializedName("Sender")
    private Participant sender;

    public String getId() {
        return id;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getType() {
        return type;
    }

    /**
     * Subject, body and created timestamp come back as empty strings when absent; the other
     * getters may return null.
     */
    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public String getBody() {
        return body == null ? "" : body;
    }

    public String getListingId() {
        return listingId;
    }

    public String getReplyToId() {
        return replyToId;
    }

    public Boolean isRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getReadTimestamp() {
        return readTimestamp;
    }

    /**
     * The empty fallback also means CreatedTimeComparator never hands a null string to the parser.
     */
    public String getCreatedTimestamp() {
        return createdTimestamp == null ? "" : createdTimestamp;
    }

    public String getEventTimestamp() {
        return eventTimestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public List<String> getRecipientIds() {
        return recipientIds;
    }

    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    public List<Participant> getRecipients() {
        return recipients;
    }

    public Participant getSender() {
        return sender;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id='" + id + '\'' +
                ", resourceUri='" + resourceUri + '\'' +
                ", type='" + type + '\'' +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", listingId='" + listingId + '\'' +
                ", replyToId='" + replyToId + '\'' +
                ", read=" + read +
                ", readTimestamp='" + readTimestamp + '\'' +
                ", createdTimestamp='" + createdTimestamp + '\'' +
                ", eventTimestamp='" + eventTimestamp + '\'' +
                ", senderId='" + senderId + '\'' +
                ", recipientIds=" + recipientIds +
                ", threadInfo=" + threadInfo +
                ", recipients=" + recipients +
                ", sender=" + sender +
                '}';
    }

    /**
     * The write order here must match the read order of the private Parcel constructor field by
     * field, or every later field is read as the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(resourceUri);
        dest.writeString(type);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(listingId);
        dest.writeString(replyToId);
        // writeValue writes a type tag first, which lets a null Boolean be written and read back
        // as null.
        dest.writeValue(read);
        dest.writeString(readTimestamp);
        dest.writeString(createdTimestamp);
        dest.writeString(eventTimestamp);
        dest.writeString(senderId);
        dest.writeList(recipientIds);
        dest.writeParcelable(threadInfo, 0);
        // Participant is Parcelable, so the typed list writes each element without its class name
        // and is read back with Participant.CREATOR.
        dest.writeTypedList(recipients);
        dest.writeParcelable(sender, 0);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public Message(){

    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private Message(Parcel in) {
        id = in.readString();
        resourceUri = in.readString();
        type = in.readString();
        subject = in.readString();
        body = in.readString();
        listingId = in.readString();
        replyToId = in.readString();
        // readValue returns the boxed Boolean, or null when null was written.
        read = (Boolean) in.readValue(Boolean.class.getClassLoader());
        readTimestamp = in.readString();
        createdTimestamp = in.readString();
        eventTimestamp = in.readString();
        senderId = in.readString();
        // readList fills a list supplied by the caller, so one is created first.
        recipientIds = new ArrayList<String>();
        in.readList(recipientIds, String.class.getClassLoader());
        threadInfo = in.readParcelable(ThreadInfo.class.getClassLoader());
        // recipients has no initializer, so it is always null here and a new list is always made
        // for readTypedList to fill.
        if (recipients == null)
            recipients = new ArrayList<Participant>();
        in.readTypedList(recipients, Participant.CREATOR);
        sender = in.readParcelable(Participant.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Request body holding only the Read flag; getSparkRequest returns a new SparkRequest whose
     * data is this object.
     */
    public static class ChangeReadStateRequest {

        @SerializedName("Read")
        boolean read;

        public ChangeReadStateRequest(boolean read) {
            this.read = read;
        }

        public SparkRequest<ChangeReadStateRequest> getSparkRequest() {

            SparkRequest<ChangeReadStateRequest> sparkRequest = new SparkRequest<>();
            sparkRequest.setData(this);
            return sparkRequest;
        }
    }

    public static class CreateMessageRequest {

        /**
         * The JSON key names the fields below are written under, public so other code can use the
         * same names.
         */
        public static final String TYPE = "Type";
        public static final String SUBJECT = "Subject";
        public static final String BODY = "Body";
        public static final String RECIPIENT_IDS = "RecipientIds";


        @SerializedName(TYPE)
        String type;

        @SerializedName(SUBJECT)
        String subject;

        @SerializedName(BODY)
        String body;

        @SerializedName(RECIPIENT_IDS)
        List<String> recipientIds;

        public CreateMessageRequest(String type, String subject, String body, List<String> recipientIds) {
            this.type = type;
            this.subject = subject;
            this.body = body;
            this.recipientIds = recipientIds;
        }

        /**
         * Each call builds a new SparkRequest around this object.
         */
        public SparkRequest<CreateMessageRequest> getSparkRequest() {

            SparkRequest<CreateMessageRequest> sparkRequest = new SparkRequest<>();
            sparkRequest.setData(this);
            return sparkRequest;
        }
    }

    public enum Type {
        General,
        Reply
        ;
    }

    /**
     * Thread state for a message; both flags are boxed so absent keys stay null, and they travel
     * through writeValue and readValue in declaration order.
     */
    public static class ThreadInfo implements Parcelable {

        @SerializedName("HasReplies")
        private Boolean hasReplies;

        @SerializedName("UnreadInThread")
        private Boolean unreadInThread;

        public ThreadInfo() {

        }

        public Boolean hasReplies() {
            return hasReplies;
        }

        public Boolean hasUnreadInThread() {
            return unreadInThread;
        }

        public void setUnreadInThread(Boolean unreadInThread) {
            this.unreadInThread = unreadInThread;
        }

        @Override
        public String toString() {
            return "ThreadInfo{" +
                    "hasReplies=" + hasReplies +
                    ", unreadInThread=" + unreadInThread +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(hasReplies);
            dest.writeValue(unreadInThread);
        }

        public static final Creator<ThreadInfo> CREATOR = new Creator<ThreadInfo>() {
            @Override
            public ThreadInfo createFromParcel(Parcel in) {
                return new ThreadInfo(in);
            }

            @Override
            public ThreadInfo[] newArray(int size) {
                return new ThreadInfo[size];
            }
        };

        private ThreadInfo(Parcel in) {
            hasReplies = (Boolean) in.readValue(Boolean.class.getClassLoader());
            unreadInThread = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }
    }

    /**
     * A message sender or recipient, both Parcelable and Serializable, whose equality and hash
     * depend on id alone, so two records with the same id but different names count as the same
     * participant.
     */
    public static class Participant implements Parcelable, Serializable{
        @SerializedName("Id")
        private String id;

        @SerializedName("ResourceUri")
        private String resourceUri;

        @SerializedName("UserType")
        private String userType;

        @SerializedName("Name")
        private String name;

        @SerializedName("OfficeId")
        private String officeId;

        @SerializedName("Office")
        private String office;

        @SerializedName("CompanyId")
        private String companyId;

        @SerializedName("Company")
        private String company;

        public Participant() {
        }

        public String getId() {
            return id;
        }

        public String getResourceUri() {
            return resourceUri;
        }

        public String getUserType() {
            return userType;
        }

        public String getName() {
            return name;
        }

        public String getOfficeId() {
            return officeId;
        }

        public String getOffice() {
            return office;
        }

        public String getCompanyId() {
            return companyId;
        }

        public String getCompany() {
            return company;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(resourceUri);
            dest.writeString(userType);
            dest.writeString(name);
            dest.writeString(officeId);
            dest.writeString(office);
            dest.writeString(companyId);
            dest.writeString(company);
        }

        public static final Creator<Participant> CREATOR = new Creator<Participant>() {
            @Override
            public Participant createFromParcel(Parcel in) {
                return new Participant(in);
            }

            @Override
            public Participant[] newArray(int size) {
                return new Participant[size];
            }
        };

        private Participant(Parcel in) {
            id = in.readString();
            resourceUri = in.readString();
            userType = in.readString();
            name = in.readString();
            officeId = in.readString();
            office = in.readString();
            companyId = in.readString();
            company = in.readString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Participant that = (Participant) o;

            // id must be non-null here and in hashCode.
            return id.equals(that.id);

        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Participant{" +
                    "id='" + id + '\'' +
                    ", resourceUri='" + resourceUri + '\'' +
                    ", userType='" + userType + '\'' +
                    ", name='" + name + '\'' +
                    ", officeId='" + officeId + '\'' +
                    ", office='" + office + '\'' +
                    ", companyId='" + companyId + '\'' +
                    ", company='" + company + '\'' +
                    '}';
        }
    }

    /**
     * Orders messages oldest first by parsing each created timestamp with the ISO-style pattern
     * that has a numeric zone offset.
     */
    public static class CreatedTimeComparator implements Comparator<Message> {

        @Override
        public int compare(Message lhs, Message rhs) {
            long moment1 = DateUtil.parseTime(lhs.getCreatedTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZ");
            long moment2 = DateUtil.parseTime(rhs.getCreatedTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZ");

            // Compares the two longs instead of returning their difference, which could overflow
            // when cast to int.
            if (moment1 < moment2)
                return -1;
            else if (moment1 == moment2)
                return 0;
            else
                return 1;
        }
    }


}
