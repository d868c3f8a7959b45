/*
 * Models one device contact assembled from Android ContactsContract Data rows, where each row
 * carries one kind of field, and converts it to and from JSON with Gson. The factories
 * fromCursorById, fromCursorByJid and load all pass their rows through fillFromCursor. It
 * dispatches on each row's MIME type into scalar fields, the phone map and the email, address, IM
 * and profile lists, and each factory then sorts the profiles by kind. addEmail keeps emails
 * deduplicated and sorted, and the entry left first drives primaryJid, primaryEmail, the getJid
 * fallback and the default sync id. isSameContent, equals and hashCode compare contacts field by
 * field.
 */
package com.ixderia.securechat.contacts3;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.securepack.SecurePackConstants;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class Contact implements Serializable {

    public String note;

    public String nickname;

    public String title;

    public String department;

    public String company;

    public String officeLocation;

    public String jobDescription;

    public String givenName;

    public String familyName;

    public boolean isStarred;

    public boolean isDirty;

    /**
     * Set from the chat contact (ContactRepository) or from the vCard's SecureSecureGroup category
     * (ContactParser); shared contact cards carry it back the same way.
     */
    public boolean isDeleted;

    public String customData;

    public String assistantName;

    /**
     * Number from a Phone row typed TYPE_ASSISTANT; fillFromCursor stores it here instead of in
     * phoneNumbers.
     */
    public String specialPhone;

    public String spouseName;

    public String managerName;

    /**
     * Set by fromCursorById and load; a contact built by fromCursorByJid or by the default
     * constructor keeps 0.
     */
    public long rawContactId;

    public int version;

    public String birthday;

    public String anniversary;

    /**
     * Set only by fromCursorByJid; when getJid finds it blank it falls back to the first email.
     */
    public String jid;

    /**
     * Filled lazily by getSyncId unless setSyncId ran first; as a non-transient field it is
     * written by toJson once set and restored by fromJson2.
     */
    private String syncId;

    public String middleName;

    /**
     * One number per PhoneType: a later row whose type maps to the same PhoneType replaces the
     * earlier number. For example, a pager and a radio number both map to otherPhone, and only the
     * last one read survives.
     */
    public HashMap<PhoneType, String> phoneNumbers = new HashMap<>();

    /**
     * Kept free of duplicate addresses and sorted by addEmail; index 0 is treated as the primary
     * address.
     */
    public List<EmailAddress> emails = new ArrayList<>();

    /**
     * Filled from app-profile rows, skipping entries that Profile.equals reports as already
     * present, then sorted by kind in each factory.
     */
    public List<Profile> profiles = new ArrayList<>();

    /**
     * Only non-null, non-empty addresses are added, in row order.
     */
    public List<PostalAddress> addresses = new ArrayList<>();

    /**
     * Raw Im.DATA values in row order, with no deduplication or empty check.
     */
    public List<String> imAddresses = new ArrayList<>();

    /**
     * Builds a contact from a cursor the caller supplies and must close; the id is stored as
     * given, not read from the rows.
     */
    public static Contact fromCursorById(Cursor cursor, long id) {
        Contact contact = new Contact();
        contact.rawContactId = id;
        Contact.fillFromCursor(contact, cursor);
        Collections.sort(contact.profiles, ProfileKindComparatorTwo.getInstance());
        return contact;
    }

    /**
     * Same as fromCursorById, but records the jid after filling and leaves rawContactId at 0, so
     * getJid returns this jid unless it is blank.
     */
    public static Contact fromCursorByJid(Cursor cursor, String jid) {
        Contact contact = new Contact();
        Contact.fillFromCursor(contact, cursor);
        contact.jid = jid;
        Collections.sort(contact.profiles, ProfileKindComparatorThree.getInstance());
        return contact;
    }

    /**
     * Walks every row from the first, so the cursor's current position is ignored, and an empty
     * cursor leaves the contact untouched. Single-valued kinds such as the structured name,
     * organization, note and nickname are overwritten, so the last such row read wins. The cursor
     * is not closed here.
     */
    private static void fillFromCursor(Contact contact, Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                // Each row's MIMETYPE must be non-null, since a switch on a null String throws
                // NullPointerException; a type with no matching case is ignored.
                switch (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))) {
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        contact.givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        contact.middleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                        contact.familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        int main = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Assistant numbers bypass phoneTypeOf; every other type goes through it,
                        // and unknown types land on otherPhone.
                        if (main == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT) {
                            contact.specialPhone = num;
                        } else {
                            contact.phoneNumbers.put(Contact.phoneTypeOf(main), num);
                        }
                        break;
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        EmailType type;
                        // Types other than home, work and other, such as TYPE_MOBILE or a custom
                        // type, fall to Upn.
                        switch (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))) {
                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                type = EmailType.Home;
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                type = EmailType.Work;
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                type = EmailType.Other;
                                break;
                            default:
                                type = EmailType.Upn;
                                break;

                        }
                        // addEmail drops an address already present under any type, so the first
                        // row read for an address fixes its EmailType.
                        contact.addEmail(address, type);
                        break;
                    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        contact.company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        contact.department = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                        contact.officeLocation = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION));
                        contact.title = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        contact.jobDescription = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION));
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        contact.note = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        // PostalAddress.fromCursor reads the current row; addAddress discards a
                        // null or empty result.
                        contact.addAddress(PostalAddress.fromCursor(cursor));
                        break;
                    case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                        // Event types other than anniversary and birthday are skipped; the start
                        // date is kept as the raw string.
                        switch (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))) {
                            case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                                contact.anniversary = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                break;
                            case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                                contact.birthday = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                break;

                        }
                        break;
                    // SIP, group membership and website rows are recognised but contribute
                    // nothing.
                    case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                        break;
                    case ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE:
                        // Only assistant, manager and spouse relations are kept; other relation
                        // types are skipped.
                        switch (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE))) {
                            case ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT:
                                contact.assistantName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                                break;
                            case ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER:
                                contact.managerName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                                break;
                            case ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE:
                                contact.spouseName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                                break;
                        }
                        break;
                    case ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE:
                        break;
                    case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                        break;
                    case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                        contact.nickname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
                        break;
                    // Rows of the SECUREEMAIL profile MIME type become Upn email addresses taken
                    // from DATA1 rather than Profile entries.
                    case "vnd.android.cursor.item/vnd.ixderia.secureemail.android.profile":
                        contact.addEmail(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA1)), EmailType.Upn);
                        break;

                    case "vnd.android.cursor.item/vnd.ixderia.securevoice.android.profile":
                        // The profile id is the Data row's _id and the summary comes from DATA3;
                        // because Profile.equals ignores id, a second row with the same summary is
                        // dropped.
                        Profile profileVoice = new Profile(
                                ProfileKind.SECUREVOICE,
                                cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization._ID)),
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3))
                        );
                        if (!contact.profiles.contains(profileVoice)) {
                            contact.profiles.add(profileVoice);
                        }
                        break;

                    case "vnd.android.cursor.item/vnd.ixderia.securechat.android.profile":
                        Profile profileChat = new Profile(
                                ProfileKind.SECURECHAT,
                                cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization._ID)),
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3))
                        );
                        if (!contact.profiles.contains(profileChat)) {
                            contact.profiles.add(profileChat);
                        }
                        break;
                    case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                        String im = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                        contact.imAddresses.add(im);
                        break;
                }
            } while (cursor.moveToNext());
        }
    }
    /**
     * Maps an Android Phone.TYPE constant to a PhoneType. TYPE_MAIN becomes homePhone2 and
     * TYPE_WORK_MOBILE becomes businessPhone2, so they do not collide with TYPE_HOME and TYPE_WORK
     * in phoneNumbers, while every unlisted type becomes otherPhone.
     */
    private static PhoneType phoneTypeOf(int main) {
        PhoneType type;
        switch (main) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                type = PhoneType.homePhone;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                type = PhoneType.mobilePhone;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                type = PhoneType.businessPhone;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                type = PhoneType.businessFax;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                type = PhoneType.homeFax;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                type = PhoneType.otherFax;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                type = PhoneType.companyPhone;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                type = PhoneType.callbackPhone;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                type = PhoneType.carPhone;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                type = PhoneType.homePhone2;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                type = PhoneType.businessPhone2;
                break;
            default:
                type = PhoneType.otherPhone;
        }
        return type;

    }
    /**
     * Rebuilds a contact from JSON with Gson, the inverse of toJson; a private syncId present in
     * the JSON is restored too.
     */
    public static Contact fromJson2(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Contact.class);
    }

    /**
     * Reads every Data row of one raw contact, using FULL_CONTACTS_PROJECTION and a bound
     * selection argument, then closes the cursor. If the query returns null, the contact comes
     * back with only rawContactId set and all collections empty.
     */
    public static Contact load(Context context, long rawContactId) {
        Contact contact = new Contact();
        contact.rawContactId = rawContactId;
        String[] projection = SecurePackConstants.FULL_CONTACTS_PROJECTION;
        String selection = "raw_contact_id = ?";
        String[] selectionArgs = {String.valueOf(rawContactId)};
        Cursor yourCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (yourCursor != null) {
            Contact.fillFromCursor(contact, yourCursor);
            yourCursor.close();
        }
        Collections.sort(contact.profiles, ProfileKindComparatorOne.getInstance());
        return contact;
    }

    public void addEmail(String address, EmailType type) {
        if (TextUtils.isEmpty(address)) return;
        for (EmailAddress email : emails) {
            if (email.getEmail().equals(address)) {
                return;
            }
        }
        emails.add(new EmailAddress(type, address));
        Collections.sort(emails);
    }

    /**
     * Drops null and empty addresses; an address equal to one already in the list is still added.
     */
    public void addAddress(PostalAddress postalAddress) {
        if (postalAddress != null && !postalAddress.isEmpty()) {
            addresses.add(postalAddress);
        }
    }


    // When checkIds is true, differing raw contact ids are tolerated.
    public boolean isSameContent(Object o, boolean checkIds) {
        // Lists are compared in order. Emails and profiles are sorted when loaded, but addresses,
        // IM addresses and profiles of one kind keep row order, so the same rows read in a
        // different order can compare unequal. jid, syncId, isStarred, isDirty, isDeleted and
        // version take no part.
        if (this == o) return true;
        // The exact class check means an instance of a subclass is never equal to a plain Contact.
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        return (rawContactId == contact.rawContactId || checkIds) &&
                (imAddresses != null ? imAddresses.equals(contact.imAddresses) : contact.imAddresses == null) &&
                (assistantName != null ? assistantName.equals(contact.assistantName) : contact.assistantName == null) &&
                (specialPhone != null ? specialPhone.equals(contact.specialPhone) : contact.specialPhone == null) &&
                (birthday != null ? birthday.equals(contact.birthday) : contact.birthday == null) &&
                (addresses != null ? addresses.equals(contact.addresses) : contact.addresses == null) &&
                (company != null ? company.equals(contact.company) : contact.company == null) &&
                (department != null ? department.equals(contact.department) : contact.department == null) &&
                (emails != null ? emails.equals(contact.emails) : contact.emails == null) &&
                (givenName != null ? givenName.equals(contact.givenName) : contact.givenName == null) &&
                (spouseName != null ? spouseName.equals(contact.spouseName) : contact.spouseName == null) &&
                (middleName != null ? middleName.equals(contact.middleName) : contact.middleName == null) &&
                (customData != null ? customData.equals(contact.customData) : contact.customData == null) &&
                (note != null ? note.equals(contact.note) : contact.note == null) &&
                (officeLocation != null ? officeLocation.equals(contact.officeLocation) : contact.officeLocation == null) &&
                (phoneNumbers != null ? phoneNumbers.equals(contact.phoneNumbers) : contact.phoneNumbers == null) &&
                (jobDescription != null ? jobDescription.equals(contact.jobDescription) : contact.jobDescription == null) &&
                (profiles != null ? profiles.equals(contact.profiles) : contact.profiles == null) &&
                (managerName != null ? managerName.equals(contact.managerName) : contact.managerName == null) &&
                (familyName != null ? familyName.equals(contact.familyName) : contact.familyName == null) &&
                (title != null ? title.equals(contact.title) : contact.title == null) &&
                (nickname != null ? nickname.equals(contact.nickname) : contact.nickname == null) &&
                (anniversary != null ? anniversary.equals(contact.anniversary) : contact.anniversary == null);
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    @Override
    public boolean equals(Object o) {
        // Requires equal raw contact ids as well as equal content.
        return isSameContent(o, false);
    }

    public String getDisplayName() {
        // Joins given, middle and family name, in that order, through JidUtils.joinNonEmpty.
        return JidUtils.joinNonEmpty(givenName, middleName, familyName);
    }

    public String getJid() {
        // Returns null when JidUtils.isBlank reports jid blank and the contact has no email.
        return JidUtils.isBlank(jid) ? primaryJid() : jid;
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also compares, including rawContactId, so equal
        // contacts hash alike. Two contacts that match only through isSameContent(o, true) may
        // still hash differently.
        int result = phoneNumbers != null ? phoneNumbers.hashCode() : 0;
        result = 31 * result + (profiles != null ? profiles.hashCode() : 0);
        result = 31 * result + (int) (rawContactId ^ (rawContactId >>> 32));
        result = 31 * result + (givenName != null ? givenName.hashCode() : 0);
        result = 31 * result + (familyName != null ? familyName.hashCode() : 0);
        result = 31 * result + (emails != null ? emails.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (company != null ? company.hashCode() : 0);
        result = 31 * result + (department != null ? department.hashCode() : 0);
        result = 31 * result + (officeLocation != null ? officeLocation.hashCode() : 0);
        result = 31 * result + (middleName != null ? middleName.hashCode() : 0);
        result = 31 * result + (jobDescription != null ? jobDescription.hashCode() : 0);
        result = 31 * result + (assistantName != null ? assistantName.hashCode() : 0);
        result = 31 * result + (specialPhone != null ? specialPhone.hashCode() : 0);
        result = 31 * result + (managerName != null ? managerName.hashCode() : 0);
        result = 31 * result + (birthday != null ? birthday.hashCode() : 0);
        result = 31 * result + (imAddresses != null ? imAddresses.hashCode() : 0);
        result = 31 * result + (anniversary != null ? anniversary.hashCode() : 0);
        result = 31 * result + (customData != null ? customData.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        return result;
    }

    public String primaryJid() {
        // First address in the sorted email list, or null when there is none.
        return emails.isEmpty() ? null : emails.get(0).getEmail();
    }

    public EmailAddress primaryEmail() {
        return emails.isEmpty() ? null : emails.get(0);
    }

    public List<EmailAddress> otherEmails() {
        // All emails after the first, in sorted order; the result is empty when there are fewer
        // than two.
        return StreamSupport.stream(emails).skip(1).collect(Collectors.toList());
    }

    public String getSyncId() {
        // Memoised on the first call: the primary email if there is one, otherwise a random UUID.
        // Later email changes do not alter it. A contact without emails gets a different UUID each
        // time it is rebuilt, for example by load, unless setSyncId or a JSON round trip carries
        // the value over.
        if (syncId == null) {
            if (!emails.isEmpty()) {
                syncId = emails.get(0).getEmail();
            } else {
                syncId = UUID.randomUUID().toString();
            }
        }
        return syncId;
    }

    public String toJson() {
        // Gson writes every non-transient field, including the private syncId, but skips it while
        // it is still null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Null names or a missing primary address appear as the text null, because string
        // concatenation converts null that way.
        return "" + givenName + " " + familyName + " " + primaryJid() + " " + nickname;
    }
}
