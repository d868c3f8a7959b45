/*
 * Turns a Contact into the list of ContentProviderOperation steps that write it into the Android
 * contacts provider as one raw contact with its data rows. The insert path puts a RawContacts
 * insert first and then data-row inserts that refer back to it by batch index 0. The update path
 * updates the existing raw contact, deletes all of its data rows and inserts them again from the
 * Contact. Every data row carries the contact's sync id in SYNC1. The caller must apply each
 * returned list as one batch, in list order, for the back references and the delete-then-insert
 * sequence to hold.
 */
package com.ixderia.securechat.contacts2;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts3.AddressType;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.contacts3.PhoneType;
import com.ixderia.securechat.contacts3.PostalAddress;
import com.ixderia.securechat.securepack.SecurePackUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import biz.calnovan.Logger;
import java8.util.stream.StreamSupport;

/**
 * Stateless holder of static builders; all state passes through the operation list each method
 * appends to.
 */
public class ContactOperations
{
    /**
     * Returns a fresh list whose element 0 is always the raw contact insert, followed by zero or
     * more data-row inserts that depend on that position.
     */
    public static ArrayList<ContentProviderOperation> buildInsertOperations(Context context, Account account, Contact contact)
    {
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // Must be added before any data row, because newDataBuilder with a null id back-references
        // index 0 of this list.
        addInsertRawContact(operationList,account, contact.getSyncId(), contact.version, contact.isStarred);
        // A null raw contact id makes every data row use the back reference instead of a real id.
        addDataRows(context, contact, null, operationList);
        return operationList;
    }

    /**
     * The raw contact must already exist under rawContactId; its account and SYNC1 are left as
     * they are, and only version, starred flag and data rows are rewritten.
     */
    public static ArrayList<ContentProviderOperation> buildUpdateOperations(Context context, Contact contact, long rawContactId)
    {
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        addUpdateRawContact(operationList, rawContactId, contact.version, contact.isStarred);

        // The delete must come before the inserts: it matches on raw contact id alone, so if it
        // ran after them it would also remove the rows just added.
        addDeleteDataRows(operationList, rawContactId);
        // The primitive id is boxed here, so newDataBuilder sees a non-null value and writes it
        // directly.
        addDataRows(context, contact, rawContactId, operationList);

        return operationList;
    }

    /**
     * Appends every data row for the contact in a fixed order; empty fields are skipped by the
     * per-row helpers, except the name and organization rows, which are always added.
     */
    private static void addDataRows(Context context, Contact contact, Long rawContactId, ArrayList<ContentProviderOperation> operationList)
    {
        addNameRow(operationList, contact, contact.getSyncId(), rawContactId);
        addNicknameRow(operationList, contact.nickname, contact.getSyncId(), rawContactId);

        // Each email may add one email row plus, for the Upn type, up to three profile rows right
        // after it.
        StreamSupport.stream(contact.emails)
                .forEach(e -> addEmailRow(context, operationList, e.getEmail(), e.getType(), contact.getSyncId(), rawContactId));

        addCompanyRow(operationList, contact.title, contact.company, contact.department, contact.getSyncId(), rawContactId);

        // One row per map entry; entries whose value is empty or whose type has no mapping add
        // nothing.
        for(Map.Entry<PhoneType, String> entry : contact.phoneNumbers.entrySet()){
            addPhoneRowForType(operationList, entry.getValue(), entry.getKey(), contact.getSyncId(), rawContactId);
        }

        // The specialPhone value is stored as a phone row of the assistant type, separate from the
        // phoneNumbers map.
        addPhoneRow(operationList, contact.specialPhone, ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT, contact.getSyncId(), rawContactId);
        addNoteRow(operationList, contact.note, contact.getSyncId(), rawContactId);
        // Birthday and anniversary strings go into START_DATE exactly as given; no date parsing
        // happens here.
        addEventRow(operationList, contact.birthday, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, contact.getSyncId(), rawContactId);
        addEventRow(operationList, contact.anniversary, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, contact.getSyncId(), rawContactId);

        // Each address gets its provider type code from getAddressTypeCode; null or empty
        // addresses are dropped inside addAddressRow.
        StreamSupport.stream(contact.addresses)
                .forEach(addr -> addAddressRow(operationList, addr, getAddressTypeCode(addr.type), contact.getSyncId(), rawContactId));

        addImRows(operationList, contact.getSyncId(), rawContactId, contact.imAddresses);
        addOrganizationRow(operationList, contact, contact.getSyncId(), rawContactId);
        addRelationRows(operationList, contact.assistantName, contact.spouseName, contact.managerName, contact.getSyncId(), rawContactId);
        // The photo row is added last, so if it throws, every earlier row is already in the list
        // and the batch can still be applied without a photo.
        try
        {
            addPhotoRow(operationList, contact.customData, contact.getSyncId(), rawContactId);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Skips both an empty address and a null type. Upn becomes TYPE_CUSTOM with a label read from
     * the type's string resource. Home, Work and Other map to their provider types. Any other
     * value keeps TYPE_CUSTOM with no label.
     */
    private static void addEmailRow(Context context, ArrayList<ContentProviderOperation> operationList,
                                    String email, EmailType type, String syncId, Long rawContactId)
    {
        if(!TextUtils.isEmpty(email) && type != null){
            final ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);

            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email);

            // TYPE_CUSTOM is the starting value, so only the listed cases replace it.
            int contactsType = ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
            switch (type) {
                case Upn:
                    builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, context.getString(type.getResourceId()));
                    break;
                case Home:
                    contactsType = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                    break;
                case Work:
                    contactsType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                    break;
                case Other:
                    contactsType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                    break;
            }
            // TYPE is written once after the switch. For Upn this pairs TYPE_CUSTOM with the LABEL
            // set above, which is how the provider shows a custom label.
            builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, contactsType);

            builder.withValue(ContactsContract.Data.SYNC1, syncId);

            operationList.add(builder.build());

            // Profile rows follow the email row and share its raw contact id, so they are deleted
            // and rebuilt together on update.
            if(type == EmailType.Upn){
                //add the upn profile
                addProfileRows(context, operationList, email, rawContactId);
            }
        }
    }

    /**
     * Adds up to three custom-MIME rows for the same address, each gated by its own installation
     * check made when the batch is built. A later install or uninstall only takes effect on the
     * next rebuild. These rows carry no SYNC1 value.
     */
    private static void addProfileRows(Context context, ArrayList<ContentProviderOperation> operationList,
                                       String email, Long rawContactId)
    {
        if(SecurePackUtils.isSecureChatInstalled(context)){
            final ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            // DATA1 holds the address, DATA2 a fixed label, and DATA3 and DATA4 the action text;
            // only this first row sets DATA4.
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.ixderia.securechat.android.profile");
            builder.withValue(ContactsContract.Data.DATA1, email);
            builder.withValue(ContactsContract.Data.DATA2, "Securechat Profile");
            builder.withValue(ContactsContract.Data.DATA3, "Chat to "+email);
            builder.withValue(ContactsContract.Data.DATA4, "Chat to "+email);
            operationList.add(builder.build());
        }

        if(SecurePackUtils.isSecureVoiceInstalled(context)){
            final ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.ixderia.securevoice.android.profile");
            builder.withValue(ContactsContract.Data.DATA1, email);
            builder.withValue(ContactsContract.Data.DATA2, "Securevoice Profile");
            builder.withValue(ContactsContract.Data.DATA3, "Call to "+email);
            operationList.add(builder.build());
        }

        if(SecurePackUtils.isSecureEmailInstalled(context)){
            final ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.ixderia.secureemail.android.profile");
            builder.withValue(ContactsContract.Data.DATA1, email);
            builder.withValue(ContactsContract.Data.DATA2, "Secureemail Profile");
            builder.withValue(ContactsContract.Data.DATA3, "Mail to "+email);
            operationList.add(builder.build());
        }
    }

    /**
     * Selects the raw contact by _ID; STARRED is stored as 1 or 0.
     */
    private static void addUpdateRawContact(ArrayList<ContentProviderOperation> operationList, long rawContactId, int version, boolean isStarred)
    {
        operationList.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(rawContactId)})
                .withValue(ContactsContract.RawContacts.VERSION, version)
                .withValue(ContactsContract.RawContacts.STARRED, isStarred ? 1 : 0)
                .build());
    }

    /**
     * The account type and name tie the new raw contact to the sync account, and SYNC1 stores the
     * contact's sync id on the raw contact itself as well as on each data row.
     */
    private static void addInsertRawContact(ArrayList<ContentProviderOperation> operationList, Account account, String syncId, int version, boolean isStarred)
    {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        builder.withValue(ContactsContract.RawContacts.SYNC1, syncId);
        builder.withValue(ContactsContract.RawContacts.VERSION, version);
        builder.withValue(ContactsContract.RawContacts.STARRED, isStarred ? 1 : 0);
        operationList.add(builder.build());
    }

    /**
     * Adds nothing for a null or empty address. Otherwise it writes the type and SYNC1, and only
     * the non-empty parts among city, country, postcode, region and street, so empty parts are
     * left unset instead of stored as empty strings.
     */
    private static void addAddressRow(ArrayList<ContentProviderOperation> operationList, PostalAddress addr, int addressTypeCode, String syncId, Long rawContactId)
    {
        if(addr != null && ! addr.isEmpty()){
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);

            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressTypeCode);

            builder.withValue(ContactsContract.Data.SYNC1, syncId);

            if(!TextUtils.isEmpty(addr.city)){
                builder.withValue(ContactsContract
                        .CommonDataKinds
                        .StructuredPostal
                        .CITY, addr.city);
            }
            if(!TextUtils.isEmpty(addr.country)){
                builder.withValue(ContactsContract
                        .CommonDataKinds
                        .StructuredPostal
                        .COUNTRY, addr.country);
            }
            if(!TextUtils.isEmpty(addr.postcode)){
                builder.withValue(ContactsContract
                        .CommonDataKinds
                        .StructuredPostal
                        .POSTCODE, addr.postcode);
            }
            if(!TextUtils.isEmpty(addr.region)){
                builder.withValue(ContactsContract
                        .CommonDataKinds
                        .StructuredPostal
                        .REGION, addr.region);
            }
            if(!TextUtils.isEmpty(addr.street)){
                builder.withValue(ContactsContract
                        .CommonDataKinds
                        .StructuredPostal
                        .STREET, addr.street);
            }
            operationList.add(builder.build());
        }

    }

    /**
     * Unlike addCompanyRow, this always adds an Organization row, even when every field is empty;
     * such a row then holds only the MIME type and SYNC1. Office location and job description are
     * written only here.
     */
    private static void addOrganizationRow(ArrayList<ContentProviderOperation> operationList, Contact contact, String syncId, Long rawContactId)
    {
        ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);

        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

        if(!TextUtils.isEmpty(contact.company)){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.company);
        }
        if(!TextUtils.isEmpty(contact.department)){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, contact.department);
        }
        if(!TextUtils.isEmpty(contact.officeLocation)){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, contact.officeLocation);
        }
        if(!TextUtils.isEmpty(contact.title)){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.title);
        }
        if(!TextUtils.isEmpty(contact.jobDescription)){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, contact.jobDescription);
        }

        builder.withValue(ContactsContract.Data.SYNC1, syncId);

        operationList.add(builder.build());
    }

    /**
     * Removes every Data row of the raw contact, whatever its MIME type, including photo and
     * profile rows.
     */
    private static void addDeleteDataRows(ArrayList<ContentProviderOperation> operationList, Long rawContactId)
    {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(ContactsContract.RawContacts.Data.RAW_CONTACT_ID + " = ?", new String[]{String.valueOf(rawContactId)});
        operationList.add(builder.build());
    }

    /**
     * Shared by the map-driven phones and specialPhone; an empty or null number adds no row.
     */
    private static void addPhoneRow(ArrayList<ContentProviderOperation> operationList, String phoneNum, int phoneType, String syncId, Long rawContactId)
    {
        if(!TextUtils.isEmpty(phoneNum)){
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }
    }

    /**
     * Maps the PhoneType to a provider phone type and delegates to addPhoneRow. For example,
     * businessPhone2 with "555" becomes a TYPE_WORK row, so businessPhone and businessPhone2 both
     * end up as work numbers.
     */
    private static void addPhoneRowForType(ArrayList<ContentProviderOperation> operationList, String phoneNum, PhoneType type, String syncId, Long rawContactId)
    {
        // Starting value only; every listed case overwrites it and the default case returns before
        // it is used.
        int contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

        switch (type) {
            case businessFax:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                break;
            case businessPhone:
            case businessPhone2:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                break;
            case callbackPhone:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK;
                break;
            case carPhone:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_CAR;
                break;
            case companyPhone:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN;
                break;
            case homeFax:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
                break;
            case homePhone:
            case homePhone2:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                break;
            case mobilePhone:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                break;
            case otherFax:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
                break;
            case otherPhone:
                contactsType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                break;
            // Types with no case here add no row at all, rather than falling back to TYPE_OTHER.
            default:
                return;
        }

        addPhoneRow(operationList, phoneNum, contactsType, syncId, rawContactId);
    }

    /**
     * Adds one Im row per non-empty entry, with only the address in DATA; no IM type or protocol
     * is set. Duplicate entries give duplicate rows.
     */
    private static void addImRows(ArrayList<ContentProviderOperation> operationList, String syncId, Long rawContactId, List<String> imAddresses)
    {
        for(String addr : imAddresses){
            if(!TextUtils.isEmpty(addr)){
                ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, addr);
                builder.withValue(ContactsContract.Data.SYNC1, syncId);
                operationList.add(builder.build());
            }
        }
    }

    /**
     * The customData string is treated as a URI to the photo. If it is empty, or the bytes cannot
     * be read and come back null, no row is added.
     */
    private static void addPhotoRow(ArrayList<ContentProviderOperation> operationList,
                                    String customData, String syncId, Long rawContactId) throws IOException
    {
        if(!TextUtils.isEmpty(customData)){
            final byte[] bytes = loadPhotoBytes(customData);

            if(bytes != null){
                // IS_SUPER_PRIMARY 1 marks this photo as the primary one for the whole aggregated
                // contact.
                operationList.add(newDataBuilder(rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                        .withValue(ContactsContract.Data.SYNC1, syncId)
                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes)
                        .build()
                );
            }
        }
    }

    /**
     * Adds up to three Relation rows, one each for assistant, spouse and manager, skipping empty
     * names; each row stores only the name and relation type.
     */
    private static void addRelationRows(ArrayList<ContentProviderOperation> operationList,
                                        String assistantName, String spouseName, String managerName,
                                        String syncId, Long rawContactId)
    {
        if(!TextUtils.isEmpty(assistantName)){
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, assistantName);
            builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT);
            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }

        if(!TextUtils.isEmpty(spouseName)){
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, spouseName);
            builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE);
            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }

        if(!TextUtils.isEmpty(managerName)){
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, managerName);
            builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER);
            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }
    }

    /**
     * HOME and WORK map to their StructuredPostal types, and every other value maps to TYPE_OTHER.
     * The result is the int stored in the address row's TYPE column.
     */
    static int getAddressTypeCode(AddressType addressType)
    {
        int result = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;

        switch (addressType){
            case HOME:
                result = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                break;
            case WORK:
                result = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                break;
            default:
                result = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                break;
        }

        return result;
    }

    /**
     * Always adds a StructuredName row so the contact has a display name, and sets given, middle
     * and family names only when they are non-empty.
     */
    private static void addNameRow(ArrayList<ContentProviderOperation> operationList, Contact contact, String syncId, Long rawContactId)
    {
        ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);

        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName());

        if(! TextUtils.isEmpty(contact.givenName)){
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.givenName);
        }
        if(! TextUtils.isEmpty(contact.middleName)){
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contact.middleName);
        }
        if(! TextUtils.isEmpty(contact.familyName)){
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.familyName);
        }

        builder.withValue(ContactsContract.Data.SYNC1, syncId);

        operationList.add(builder.build());
    }

    /**
     * Adds an Event row of the given type only when dateStr is non-empty.
     */
    private static void addEventRow(ArrayList<ContentProviderOperation> operationList, String dateStr, int eventType, String syncId, Long rawContactId)
    {
        if(!TextUtils.isEmpty(dateStr)){
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, dateStr);
            builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, eventType);
            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }
    }

    /**
     * Adds one Nickname row when the nickname is non-empty.
     */
    private static void addNicknameRow(ArrayList<ContentProviderOperation> operationList, String nickname, String syncId, Long rawContactId)
    {
        if(!TextUtils.isEmpty(nickname)) {
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);

            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }
    }

    /**
     * Adds a row only if at least one of company, title and department is non-empty. Any present
     * field also sets TYPE_WORK. For example, only department "Sales" gives a row with DEPARTMENT
     * "Sales" and TYPE_WORK. Writing TYPE again for each field sets the same value, so the result
     * does not change.
     */
    private static void addCompanyRow(ArrayList<ContentProviderOperation> operationList, String title, String company, String department, String syncId, Long rawContactId)
    {
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(department)) {
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

            if (!TextUtils.isEmpty(company)) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            }

            if (!TextUtils.isEmpty(title)) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title);
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            }

            if(!TextUtils.isEmpty(department)){
                builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            }

            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }
    }

    /**
     * Reads the whole stream at the URI into memory through the content resolver of the singleton
     * instance. It returns null after logging any IOException, so callers treat null as no photo.
     */
    private static byte[] loadPhotoBytes(String customData)
    {
        byte[] result = null;

        try{
            InputStream is = SecureChat.getInstance().getContentResolver().openInputStream(Uri.parse(customData));

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            // The 1024-byte buffer is only the chunk size, not a limit: a 2500-byte photo is read
            // as 1024, 1024 and 452 bytes, then read returns -1 and the result is 2500 bytes.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;

            // read may return fewer bytes than the buffer holds, so only len bytes are copied each
            // time.
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
            result = byteBuffer.toByteArray();
            is.close();
        }catch (IOException e){
            Logger.E(e);
        }

        return result;
    }

    /**
     * Adds one Note row when the note is non-empty.
     */
    private static void addNoteRow(ArrayList<ContentProviderOperation> operationList, String note, String syncId, Long rawContactId)
    {
        if(!TextUtils.isEmpty(note)) {
            ContentProviderOperation.Builder builder = newDataBuilder(rawContactId);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note);
            builder.withValue(ContactsContract.Data.SYNC1, syncId);
            operationList.add(builder.build());
        }
    }

    // A null id refers back to the raw contact inserted by the first operation of the batch
    @NonNull
    private static ContentProviderOperation.Builder newDataBuilder(Long rawContactId)
    {
        // Every data row is an insert into Data.CONTENT_URI; callers add the MIME type and the
        // kind-specific columns.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

        // With a back reference, the provider fills RAW_CONTACT_ID with the id taken from the
        // result of operation 0 when the batch is applied, so this only works in a list whose
        // first element is the raw contact insert.
        if(rawContactId == null){
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        }else{
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        }

        return builder;
    }
}
