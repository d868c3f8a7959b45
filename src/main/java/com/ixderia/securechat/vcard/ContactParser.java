/*
 * Converts vCard text or XML into a Contact by parsing the first card with Ezvcard and copying
 * each supported property onto a new Contact. readContact drives the sequence: names, emails,
 * phones, organization, dates, addresses, agent, X- properties and categories first, then the
 * photo. The photo step comes last because savePhoto names its file after contact.jid, which only
 * the X-JID property fills in. Phone numbers are placed by matching their vCard types to a ranked
 * list of PhoneType slots and taking the first free slot.
 */
package com.ixderia.securechat.vcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.PhoneType;
import com.ixderia.securechat.contacts3.PostalAddress;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.JidUtils;

import biz.calnovan.Logger;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Agent;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.TextProperty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactParser {

    // Stores the number under the first of the given types that is still free.
    private static void assignPhoneNumber(Contact contact, String number, List<PhoneType> allowedTypes) {
        // Slots are tried in list order, so earlier entries take priority; if every slot is
        // already filled, or the list is empty, the number is dropped. Example with five
        // HOME,VOICE numbers and slots [homePhone, homePhone2, otherPhone, callbackPhone]: they
        // fill homePhone, homePhone2, otherPhone and callbackPhone, and the fifth is lost.
        for (PhoneType type : allowedTypes) {
            if (!contact.phoneNumbers.containsKey(type)) {
                contact.phoneNumbers.put(type, number);
                break;
            }
        }
    }

    // Writes the first photo as a JPEG file (unless one exists) and stores its URI on the contact.
    private static void savePhoto(VCard card, Contact contact) throws IOException {
        // A card without photos leaves customData untouched.
        if (card.getPhotos().isEmpty()) {
            return;
        }
        // The photo file is named after the value JidUtils.trimResource derives from the contact's
        // jid. That jid is null unless X-JID was read.
        String dir = JidUtils.trimResource(contact.jid);
        // The name must be a single path element, so a jid containing a slash, a backslash or a
        // dot-only name raises IOException. readContact logs that error, and the contact keeps no
        // photo URI.
        if (dir != null && !isSinglePathElement(dir)) {
            throw new IOException("Invalid contact id for photo file");
        }
        File file = AppFiles.getContactPhotoFile(SecureChat.getInstance(), dir);
        // An existing file is kept as it is and the card's photo is not decoded, but the URI is
        // still set below.
        if (!file.exists()) {
            byte[] data = card.getPhotos().get(0).getData();
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bm == null) {
                throw new IOException("Cannot decode contact photo");
            }
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(file));
            try {
                // Re-encodes the decoded bitmap as JPEG at quality 60, whatever format the card
                // held. The finally block closes the stream and frees the bitmap even if
                // compression throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
            } finally {
                out.close();
                bm.recycle();
            }
        }
        // Set only after the file exists or was written; any throw above skips it.
        contact.customData = AppFiles.getContactPhotoContentUri(dir);
    }

    /**
     * Accepts a name only if it is non-empty, is not "." or "..", has no separator of either kind,
     * and java.io.File sees it as its own last path component.
     */
    private static boolean isSinglePathElement(String name) {
        return !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    private static void readAgent(@Nullable Agent agent, Contact contact) {
        // Only an agent embedded as a vCard is read; an agent given as a URI has no vCard and is
        // ignored.
        if (agent == null || agent.getVCard() == null) {
            return;
        }
        VCard vCard = agent.getVCard();
        if (vCard.getFormattedName() != null) {
            contact.assistantName = vCard.getFormattedName().getValue();
        }
        if (!vCard.getTelephoneNumbers().isEmpty()) {
            // Only the first telephone number of the embedded card is kept.
            contact.specialPhone = vCard.getTelephoneNumbers().get(0).getText();
        }
    }

    private static void readAnniversary(@Nullable Anniversary anniversary, Contact contact) {
        // Only the free-text form is copied; an anniversary stored as a parsed date has null text
        // and is skipped.
        if (anniversary == null || anniversary.getText() == null) {
            return;
        }
        contact.anniversary = anniversary.getText();
    }

    private static void readBirthday(@Nullable Birthday birthday, Contact contact) {
        // As with the anniversary, a birthday given as a date rather than text leaves
        // contact.birthday unset.
        if (birthday == null || birthday.getText() == null) {
            return;
        }
        contact.birthday = birthday.getText();
    }

    private static void readNickname(Nickname nickname, Contact contact) {
        if (nickname == null || nickname.getValues().size() < 1) {
            return;
        }
        // Only the first of several nicknames is kept.
        contact.nickname = nickname.getValues().get(0);
    }

    private static void readOrganization(Organization organization, Contact contact) {
        if (organization == null) {
            return;
        }
        // Any value count other than 1 or 2 (including 0 or 3 or more) sets neither field.
        switch (organization.getValues().size()) {
            // With two values, department is taken from the second, and control falls through so
            // company is also set from the first.
            case 2:
                contact.department = organization.getValues().get(1);
            case 1: {
                contact.company = organization.getValues().get(0);
                break;
            }
            default:
                return;
        }
    }

    private static void readStructuredName(@Nullable StructuredName name, Contact contact) {
        if (name == null) {
            return;
        }
        // Given and family names are copied even when null, replacing whatever the new Contact
        // held. Only the first additional name becomes the middle name.
        contact.givenName = name.getGiven();
        contact.familyName = name.getFamily();
        if (name.getAdditionalNames().size() > 0) {
            contact.middleName = name.getAdditionalNames().get(0);
        }
    }

    private static void readExtendedProperties(List<RawProperty> props, Contact contact) {
        if (props == null) {
            return;
        }
        for (RawProperty property : props) {
            if ("X-MANAGER".equals(property.getPropertyName())) {
                contact.spouseName = property.getValue();
            } else if ("X-SPOUSE".equals(property.getPropertyName())) {
                contact.managerName = property.getValue();
            } else if ("X-JID".equals(property.getPropertyName())) {
                contact.jid = property.getValue();
            }
        }
    }

    /**
     * Builds a Contact from one parsed card; each reader tolerates its property being absent and
     * leaves the matching fields at their defaults.
     */
    @NonNull
    private static Contact readContact(VCard vcard) {
        Contact contact = new Contact();
        readStructuredName(vcard.getStructuredName(), contact);
        readNickname(vcard.getNickname(), contact);
        readEmails(vcard.getEmails(), contact);
        readTelephones(vcard.getTelephoneNumbers(), contact);
        readOrganization(vcard.getOrganization(), contact);
        contact.jobDescription = firstValue(vcard.getRoles());
        contact.title = firstValue(vcard.getTitles());
        contact.note = firstValue(vcard.getNotes());
        readBirthday(vcard.getBirthday(), contact);
        readAddresses(vcard.getAddresses(), contact);
        readAgent(vcard.getAgent(), contact);
        readAnniversary(vcard.getAnniversary(), contact);
        readExtendedProperties(vcard.getExtendedProperties(), contact);
        // Membership is tested by exact string match on the category values; a card without a
        // CATEGORIES property leaves both flags at their defaults.
        if (vcard.getCategories() != null) {
            contact.isStarred = vcard.getCategories().getValues().contains("Favorite");
            contact.isDeleted = vcard.getCategories().getValues().contains("SecureSecureGroup");
        }
        // Photo failures are logged rather than thrown, so a bad image never stops the contact
        // from being returned.
        try {
            savePhoto(vcard, contact);
        } catch (IOException e) {
            Logger.E(e);
        }
        return contact;
    }

    private static void readAddresses(List<Address> addresses, Contact contact) {
        if (addresses == null) {
            return;
        }
        for (Address address : addresses) {
            PostalAddress parsed = new PostalAddress();
            parsed.city = address.getLocality();
            parsed.street = address.getStreetAddress();
            parsed.postcode = address.getPostalCode();
            parsed.region = address.getRegion();
            parsed.country = address.getCountry();
            // HOME wins when a card lists both HOME and WORK; an address with neither type, or no
            // type at all, becomes OTHER.
            if (address.getTypes().contains(AddressType.HOME)) {
                parsed.type = com.ixderia.securechat.contacts3.AddressType.HOME;
            } else if (address.getTypes().contains(AddressType.WORK)) {
                parsed.type = com.ixderia.securechat.contacts3.AddressType.WORK;
            } else {
                parsed.type = com.ixderia.securechat.contacts3.AddressType.OTHER;
            }
            contact.addAddress(parsed);
        }
    }


    /**
     * Only the first vCard in the text is read; any further cards are ignored.
     */
    public static Contact parseVCard(String value) {
        VCard vcard = Ezvcard.parse(value).first();
        return readContact(vcard);
    }

    /**
     * Same as parseVCard, but for xCard XML input, again using only the first card.
     */
    public static Contact parseVCardXml(String value) {
        VCard vcard = Ezvcard.parseXml(value).first();
        return readContact(vcard);
    }

    private static void readTelephones(List<Telephone> telephones, Contact contact) {
        if (telephones == null) {
            return;
        }
        for (Telephone p : telephones) {
            // Each number gets its own ranked slot list built from its TYPE parameters.
            List<PhoneType> contactTypes = toPhoneKinds(p.getTypes());
            assignPhoneNumber(contact, p.getText(), contactTypes);
        }
    }

    private static void readEmails(List<Email> emails, Contact contact) {
        if (emails == null) {
            return;
        }
        for (Email email : emails) {
            contact.addEmail(email.getValue(), toEmailKind(email.getTypes()));
        }
    }

    /**
     * Returns null for a missing or empty list; otherwise returns the first property's value, so
     * any later roles, titles or notes are dropped.
     */
    private static String firstValue(List<? extends TextProperty> list) {
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0).getValue();
        }
    }

    /**
     * Builds the slot list most specific first, so generic fallbacks come last. Example:
     * WORK,VOICE yields [businessPhone, businessPhone2, otherPhone, callbackPhone]; CELL alone
     * yields [mobilePhone]; a number with no types yields an empty list and is dropped by
     * assignPhoneNumber.
     */
    private static List<PhoneType> toPhoneKinds(List<TelephoneType> types) {
        ArrayList<PhoneType> kinds = new ArrayList<>();
        if (types.contains(TelephoneType.WORK)) {
            if (types.contains(TelephoneType.FAX)) {
                kinds.add(PhoneType.businessFax);
            } else if (types.contains(TelephoneType.VOICE)) {
                kinds.add(PhoneType.businessPhone);
                kinds.add(PhoneType.businessPhone2);
            } else {
                kinds.add(PhoneType.companyPhone);
            }
        }
        if (types.contains(TelephoneType.HOME)) {
            if (types.contains(TelephoneType.FAX)) {
                kinds.add(PhoneType.homeFax);
            } else {
                kinds.add(PhoneType.homePhone);
                kinds.add(PhoneType.homePhone2);
            }
        }
        if (types.contains(TelephoneType.CELL)) {
            kinds.add(PhoneType.mobilePhone);
        }
        if (types.contains(TelephoneType.CAR)) {
            kinds.add(PhoneType.carPhone);
        }
        // Any fax also gets otherFax as a fallback, so WORK,FAX gives [businessFax, otherFax].
        if (types.contains(TelephoneType.FAX)) {
            kinds.add(PhoneType.otherFax);
        }
        if (types.contains(TelephoneType.VOICE)) {
            kinds.add(PhoneType.otherPhone);
            kinds.add(PhoneType.callbackPhone);
        }
        return kinds;
    }

    private static com.ixderia.securechat.contacts3.EmailType toEmailKind(List<EmailType> types) {
        com.ixderia.securechat.contacts3.EmailType kind = com.ixderia.securechat.contacts3.EmailType.Other;
        // Only the first listed type decides: INTERNET,HOME maps to Upn. A missing type or one not
        // handled here maps to Other.
        if (types.size() > 0) {
            EmailType imageType = types.get(0);
            if (imageType == EmailType.HOME) {
                kind = com.ixderia.securechat.contacts3.EmailType.Home;
            } else if (imageType == EmailType.WORK) {
                kind = com.ixderia.securechat.contacts3.EmailType.Work;
            } else if (imageType == EmailType.INTERNET) {
                kind = com.ixderia.securechat.contacts3.EmailType.Upn;
            }
        }
        return kind;
    }
}
