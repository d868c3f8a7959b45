/*
 * Builds a vCard 4.0 from a Contact and writes it as vCard text or as xCard XML. buildVCard copies
 * each non-blank field onto the card, translating the app's address, email and phone kinds into
 * vCard TYPE parameters. These translations mirror the ones ContactParser applies when reading, so
 * a written card reads back into the same kinds. The photo is read from the content URI stored in
 * customData, and the jid is written only for contacts flagged isDeleted.
 */
package com.ixderia.securechat.vcard;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.PhoneType;
import com.ixderia.securechat.contacts3.PostalAddress;
import com.ixderia.securechat.crypto.JidUtils;

import biz.calnovan.Logger;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Agent;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Categories;
import ezvcard.property.FormattedName;
import ezvcard.property.Impp;
import ezvcard.property.Photo;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;

import java.io.IOException;
import java.util.Arrays;

import java8.util.stream.StreamSupport;

public class MessageMapper {


    /**
     * The types are added as given; an empty array writes no TYPE parameter, which ContactParser
     * reads back as OTHER.
     */
    private static Address createAddress(PostalAddress address, AddressType... types) {
        Address result = new Address();
        result.getTypes().addAll(Arrays.asList(types));
        result.setCountry(address.country);
        result.setRegion(address.region);
        result.setPostalCode(address.postcode);
        result.setStreetAddress(address.street);
        result.setLocality(address.city);
        return result;
    }

    private static void addPhoto(VCard card, Uri uri) throws IOException {
        // Opening the stream through the content resolver can throw IOException, for example when
        // the URI no longer resolves; buildVCard catches it and logs it. The data is always
        // labelled JPEG, matching the files ContactParser writes.
        Photo photo = new Photo(SecureChat.getInstance().getContentResolver().openInputStream(uri), ImageType.JPEG);
        card.getPhotos().add(photo);
    }

    private static void addEmail(VCard card, String email, com.ixderia.securechat.contacts3.EmailType type) {
        card.addEmail(email, toEmailTypes(type));
    }

    /**
     * HOME and WORK map one-to-one; any other kind gets no TYPE parameter.
     */
    @NonNull
    private static AddressType[] toAddressTypes(com.ixderia.securechat.contacts3.AddressType addressType) {
        AddressType[] res;
        switch (addressType) {
            case HOME:
                res = new AddressType[] {AddressType.HOME};
                break;
            case WORK:
                res = new AddressType[] {AddressType.WORK};
                break;
            default:
                res = new AddressType[] {};
        }
        return res;
    }

    private static EmailType[] toEmailTypes(com.ixderia.securechat.contacts3.EmailType emailType) {
        EmailType[] res;
        switch (emailType) {
            case Home:
                res = new EmailType[] {EmailType.HOME};
                break;
            case Work:
                res = new EmailType[] {EmailType.WORK};
                break;
            case Upn:
                res = new EmailType[]{EmailType.INTERNET};
                break;
            // Other gets no TYPE parameter, and ContactParser turns an empty type list back into
            // Other.
            default:
                res = new EmailType[] {};
                break;
        }
        return res;
    }

    private static TelephoneType[] toTelephoneTypes(PhoneType phoneType) {
        TelephoneType[] res;
        switch (phoneType) {
            case mobilePhone:
                res = new TelephoneType[] {TelephoneType.CELL};
                break;
            case carPhone:
                res = new TelephoneType[] {TelephoneType.CAR};
                break;
            // Both business slots write WORK,VOICE; on reading, the first such number fills
            // businessPhone and the second fills businessPhone2, because assignPhoneNumber takes
            // the first free slot.
            case businessPhone:
            case businessPhone2:
                res = new TelephoneType[] {TelephoneType.WORK, TelephoneType.VOICE};
                break;
            case companyPhone:
                res = new TelephoneType[] {TelephoneType.WORK};
                break;
            case homePhone:
            case homePhone2:
                res = new TelephoneType[]{TelephoneType.HOME, TelephoneType.VOICE};
                break;
            case businessFax:
                res = new TelephoneType[]{TelephoneType.WORK, TelephoneType.FAX};
                break;
            case homeFax:
                res = new TelephoneType[] {TelephoneType.HOME, TelephoneType.FAX};
                break;
            case otherFax:
                res = new TelephoneType[] {TelephoneType.FAX};
                break;
            // Any kind not listed above, such as otherPhone or callbackPhone, is written as plain
            // VOICE. On reading, such a number lands in otherPhone if that slot is free, otherwise
            // in callbackPhone.
            default:
                res = new TelephoneType[] {TelephoneType.VOICE};
        }
        return res;
    }

    /**
     * Writes vCard text; buildVCard fixes the version at 4.0.
     */
    public static String toVCardString(Contact contact) {
        return Ezvcard.write(buildVCard(contact)).go();
    }

    /**
     * Writes the same card as xCard XML, which parseVCardXml reads back.
     */
    public static String toVCardXmlString(Contact contact) {
        return Ezvcard.writeXml(buildVCard(contact)).go();
    }

    @NonNull
    private static VCard buildVCard(Contact contact) {
        VCard vcard = new VCard(VCardVersion.V4_0);
        // The structured name is always set, even when both the given and family names are null.
        vcard.setStructuredName(buildStructuredName(contact));
        if (!JidUtils.isBlank(contact.nickname)) {
            vcard.setNickname(contact.nickname);
        }
        // Blank emails are skipped. Numbers are written in the map's iteration order, and each
        // keeps the TYPE parameters of its slot.
        StreamSupport.stream(contact.emails).filter(e -> !JidUtils.isBlank(e.getEmail())).forEach(e -> addEmail(vcard, e.getEmail(), e.getType()));
        StreamSupport.stream(contact.phoneNumbers.entrySet()).filter(e -> !JidUtils.isBlank(e.getValue())).forEach(e -> vcard.addTelephoneNumber(e.getValue(), toTelephoneTypes(e.getKey())));
        // Set when either part is non-blank. ContactParser reads one value as company only, and
        // two values as company then department.
        if (!JidUtils.isBlank(contact.company) || !JidUtils.isBlank(contact.department)) {
            vcard.setOrganization(contact.company, contact.department);
        }
        if (!JidUtils.isBlank(contact.jobDescription)) {
            vcard.addRole(new Role(contact.jobDescription));
        }
        if (!JidUtils.isBlank(contact.title)) {
            vcard.addTitle(contact.title);
        }
        // CATEGORIES is added only if at least one flag adds a value, so a contact with neither
        // flag writes no empty property.
        Categories categories = new Categories();
        if (contact.isStarred) {
            categories.getValues().add("Favorite");
        }
        // The jid is written, both as X-JID and as a jabber IMPP entry, only in this branch, so
        // ContactParser can recover contact.jid only from cards written with this flag set.
        if (contact.isDeleted) {
            categories.getValues().add("SecureSecureGroup");
            vcard.addExtendedProperty("X-JID", contact.jid);
            vcard.getImpps().add(new Impp("jabber", contact.jid));
        }
        if (!categories.getValues().isEmpty()) {
            vcard.setCategories(categories);
        }
        if (!JidUtils.isBlank(contact.note)) {
            vcard.addNote(contact.note);
        }
        if (!JidUtils.isBlank(contact.birthday)) {
            vcard.setBirthday(new Birthday(contact.birthday));
        }
        // Each address is written with its type translated; every address is included, even one
        // whose fields are all empty.
        StreamSupport.stream(contact.addresses).map(a -> new Pair<>(a, toAddressTypes(a.type))).forEach(p -> vcard.addAddress(createAddress(p.first, p.second)));
        if (!JidUtils.isBlank(contact.assistantName) || !JidUtils.isBlank(contact.specialPhone)) {
            vcard.setAgent(buildAgent(contact));
        }
        if (!JidUtils.isBlank(contact.anniversary)) {
            vcard.setAnniversary(new Anniversary(contact.anniversary));
        }
        if (!JidUtils.isBlank(contact.spouseName)) {
            vcard.addExtendedProperty("X-MANAGER", contact.spouseName, VCardDataType.TEXT);
        }
        if (!JidUtils.isBlank(contact.managerName)) {
            vcard.addExtendedProperty("X-SPOUSE", contact.managerName, VCardDataType.TEXT);
        }
        // customData holds the content URI that ContactParser stored for the photo. If reading it
        // fails, the error is logged and the card is returned without a photo.
        if (!JidUtils.isBlank(contact.customData)) {
            try {
                addPhoto(vcard, Uri.parse(contact.customData));
            } catch (IOException e) {
                Logger.E(e);
            }
        }
        return vcard;
    }

    /**
     * Wraps an embedded card with a formatted name and one telephone number, the two values
     * readAgent reads back.
     */
    @NonNull
    private static Agent buildAgent(Contact contact) {
        VCard agent = new VCard();
        if (!JidUtils.isBlank(contact.assistantName)) {
            agent.setFormattedName(new FormattedName(contact.assistantName));
        }
        if (!JidUtils.isBlank(contact.specialPhone)) {
            agent.addTelephoneNumber(contact.specialPhone);
        }
        return new Agent(agent);
    }

    @NonNull
    private static StructuredName buildStructuredName(Contact contact) {
        StructuredName structuredName = new StructuredName();

        // Null names are passed through unchanged; only a non-blank middle name is added, as the
        // single additional name.
        structuredName.setGiven(contact.givenName);
        structuredName.setFamily(contact.familyName);
        if (!JidUtils.isBlank(contact.middleName)) {
            structuredName.getAdditionalNames().add(contact.middleName);
        }
        return structuredName;
    }
}
