package de.belsarex.nlc21cm21.objects;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class for a single contact
 */
public class Contact {
    private String id;
    private String firstname;
    private String lastname;
    private String birthday;

    private String street;
    private String postcode ;
    private String city;
    private String country;

    private String email;
    private String phone;
    private String skype;

    private boolean selected;

    /**
     * A header entry marks a section title in a list rather than a person; isHeader and title are
     * always set together by setHeader.
     */
    private boolean isHeader;
    private String title;

    /**
     * Cached JSON text. Once getJSON builds it, it is returned as is, so later setter calls do not
     * show up until setJSON(null) clears it.
     */
    private String json;

    /**
     * Contact - Constructor
     * @param id ID for the contact - Used for the API
     */
    public Contact(String id){
        // Only the ID is given. Every other field starts null, and getJSON writes null fields as
        // the JSON literal null, e.g. "firstname":null.
        this.id = id;
        this.firstname = null;
        this.lastname = null;
        this.birthday = null;
        this.street = null;
        this.postcode = null;
        this.city = null;
        this.country = null;
        this.email = null;
        this.phone = null;
        this.skype = null;
        this.json = null;
        this.selected = false;
        this.isHeader = false;
        this.title = null;
    }

    /**
     * Get the ID
     * @return String - contact-ID
     */
    public String getId(){
        return this.id;
    }

    /**
     * Set the firstname of the contact
     * @param firstname String
     */
    public void setFirstname(String firstname){
        this.firstname = firstname;
    }

    /**
     * Get the firstname of the contact
     * @return String firstname
     */
    public String getFirstname(){
        return this.firstname;
    }

    /**
     * Set the lastname of the contact
     * @param lastname String
     */
    public void setLastname(String lastname){
        this.lastname = lastname;
    }

    /**
     * Get the lastname of the contact
     * @return String lastname
     */
    public String getLastname(){
        return this.lastname;
    }

    /**
     * Set the birthday of the contact
     * @param birthday String
     */
    public void setBirthday(String birthday){
        this.birthday = birthday;
    }

    /**
     * Get the birthday of the contact
     * @return String birthday
     */
    public String getBirthday(){
        return this.birthday;
    }

    /**
     * Set the phone-number of the contact
     * @param phone String
     */
    public void setPhone(String phone){
        this.phone = phone;
    }

    /**
     * Get the phone-number of the contact
     * @return String phone
     */
    public String getPhone(){
        return this.phone;
    }

    /**
     * Set the email of the contact
     * @param email String
     */
    public void setEmail(String email){
        this.email = email;
    }

    /**
     * Get the email of the contact
     * @return String email
     */
    public String getEmail(){
        return this.email;
    }

    /**
     * Set the skype-name of the contact
     * @param skype String
     */
    public void setSkype(String skype){
        this.skype = skype;
    }

    /**
     * Get the skype-name of the contact
     * @return String skype-name
     */
    public String getSkype(){
        return this.skype;
    }

    /**
     * Set the street-name of the contact
     * @param street String
     */
    public void setStreet(String street){
        this.street = street;
    }

    /**
     * Get the street-name of the contact
     * @return String street-name
     */
    public String getStreet(){
        return this.street;
    }

    /**
     * Set the postal-code of the contact
     * @param postcode String
     */
    public void setPostalcode(String postcode){
        this.postcode = postcode;
    }

    /**
     * Get the postal-code of the contact
     * @return String postcode
     */
    public String getPostalcode(){
        return this.postcode;
    }

    /**
     * Set the city of the contact
     * @param city String
     */
    public void setCity(String city){
        this.city = city;
    }

    /**
     * Get the city-name of the contact
     * @return String city-name
     */
    public String getCity(){
        return this.city;
    }

    /**
     * Set the country of the contact
     * @param country String
     */
    public void setCountry(String country){
        this.country = country;
    }

    /**
     * Get the country-name of the contact
     * @return String country-name
     */
    public String getCountry(){
        return this.country;
    }

    /**
     * Is the contact's last- or firstname set?
     * @return Boolean
     */
    public boolean hasName(){
        // True if either name holds at least one character. Null and "" do not count, but
        // whitespace alone does.
        boolean result = false;
        if (this.firstname != null){
            if (this.firstname.equals("") == false){
                result = true;
            }
        }
        if (this.lastname != null){
            if (this.lastname.equals("") == false){
                result = true;
            }
        }
        return result;
    }

    /**
     *  Is the contact selected?
     * @return Boolean
     */
    public boolean isSelected(){
        return selected;
    }

    public void setHeader(String title){
        // A null title clears the header flag. Any other value, even "", makes this entry a
        // header.
        if (title == null){
            this.isHeader = false;
            this.title = title;
        }
        else{
            this.isHeader = true;
            this.title = title;
        }
    }

    public boolean isHeader(){
        return this.isHeader;
    }

    public String getHeaderTitle(){
        return this.title;
    }

    /**
     * Set the selection-status for the contact
     * @param value Boolean - contact selected or not
     */
    public void setSelection(boolean value){
        this.selected = value;
    }

    /**
     *  Toggle the selection-status for the contact
     */
    public void toggleSelection(){
        if (selected){
            selected = false;
        }
        else{
            selected = true;
        }
    }

    /**
     * Returns the ID encoded for JSON (quotation-marks)
     * @return String ID
     */
    public String getIdForJson(){
        // Double quotes are removed rather than escaped before wrapping, so ab"c becomes "abc". A
        // null ID stays null and prints as JSON null. The other ForJson getters follow the same
        // rule.
        String result = this.id;
        if (result != null){
            result = "\"" + this.id.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the Hash for JSON (quotation-marks)
     * @return String Hash
     */
    public String getHashForJson(){
        // Missing fields count as empty text, so a contact with no name, email or phone hashes the
        // empty string.
        String firstnameAllowed = "";
        String lastnameAllowed = "";
        String emailAllowed = "";
        String phoneAllowed = "";

        if (this.firstname != null){
            firstnameAllowed = this.firstname.replace("\"","");
        }

        if (this.lastname != null){
            lastnameAllowed = this.lastname.replace("\"","");
        }

        if (this.email != null){
            emailAllowed = this.email.replace("\"","");
        }

        if (this.phone != null){
            phoneAllowed = this.phone.replace("\"","");
        }

        // Fields are joined without a separator, so only the combined text counts: first "An" plus
        // last "na" hashes the same as first "Ann" plus last "a".
        String hashString = firstnameAllowed + lastnameAllowed + emailAllowed + phoneAllowed;

        // md5 already wraps its result in quotes, so it goes into the JSON unchanged.
        return md5(hashString);
    }

    /**
     * Returns the Firstname encoded for JSON (quotation-marks)
     * @return String Firstname
     */
    public String getFirstnameForJson(){
        String result = this.firstname;
        if (result != null){
            result = "\"" + this.firstname.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the Lastname encoded for JSON (quotation-marks)
     * @return String Lastname
     */
    public String getLastnameForJson(){
        String result = this.lastname;
        if (result != null){
            result = "\"" + this.lastname.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the Birthday encoded for JSON (quotation-marks)
     * @return String Birthday
     */
    public String getBirthdayForJson(){
        String result = this.birthday;
        if (result != null){
            result = "\"" + this.birthday.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the email-address encoded for JSON (quotation-marks)
     * @return String email-address
     */
    public String getEmailForJson(){
        String result = this.email;
        if (result != null){
            result = "\"" + this.email.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the phone-number encoded for JSON (quotation-marks)
     * @return String phone-number
     */
    public String getPhoneForJson(){
        String result = this.phone;
        if (result != null){
            result = "\"" + this.phone.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the skype-name encoded for JSON (quotation-marks)
     * @return String skype-name
     */
    public String getSkypeForJson(){
        String result = this.skype;
        if (result != null){
            result = "\"" + this.skype.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the street-name encoded for JSON (quotation-marks)
     * @return String street-name
     */
    public String getStreetForJson(){
        String result = this.street;
        if (result != null){
            result = "\"" + this.street.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the postcode encoded for JSON (quotation-marks)
     * @return String postcode
     */
    public String getPostcodeForJson(){
        String result = this.postcode;
        if (result != null){
            result = "\"" + this.postcode.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the city-name encoded for JSON (quotation-marks)
     * @return String city-name
     */
    public String getCityForJson(){
        String result = this.city;
        if (result != null){
            result = "\"" + this.city.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Returns the country-name encoded for JSON (quotation-marks)
     * @return String country-name
     */
    public String getCountryForJson(){
        String result = this.country;
        if (result != null){
            result = "\"" + this.country.replace("\"","") + "\"";
        }
        return result;
    }

    /**
     * Make a md5-string from an input-string
     * @param s String
     * @return String md5-string
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Two hex digits per byte, so byte 5 is written as 05 and byte -1 as ff.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            // The hex text is returned already quoted for JSON.
            String result = "\"" + hexString.toString() + "\"";
            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable. Callers then get an empty string without quotes.
        return "";
    }

    /**
     * Save the JSON-string for the contact
     * @param json String
     */
    public void setJSON(String json){ this.json = json; }

    /**
     * Get the JSON-string for the contact
     * @return String JSON-string
     */
    public String getJSON(){
        // Builds only when nothing is cached. A non-null value from setJSON is returned unchanged.
        if (this.json == null){
            // create the JSON for the contact
            json = "{\"id\":" + getIdForJson() + ",";
            json = json + "\"hash\":" + getHashForJson() + ",";
            json = json + "\"contact\":{";
            json = json + "\"firstname\":" + getFirstnameForJson() + ",";
            json = json + "\"lastname\":" + getLastnameForJson() + ",";
            json = json + "\"birthday\":" + getBirthdayForJson() + ",";
            json = json + "\"email\":" + getEmailForJson() + ",";
            json = json + "\"phone\":" + getPhoneForJson() + ",";
            json = json + "\"skype\":" + getSkypeForJson() + ",";
            json = json + "\"street\":" + getStreetForJson() + ",";
            json = json + "\"postal\":" + getPostcodeForJson() + ",";
            json = json + "\"city\":" + getCityForJson() + ",";
            // The last field has no trailing comma, so a field added after it needs one here.
            json = json + "\"country\":" + getCountryForJson();
            // Closes the contact object and the outer object. The step after this strips every \n
            // and \r from the whole text, field values included, and escapes backslashes, which
            // only field values hold.
            json = json + "}}";

            // and remove unwanted characters
            json = json.replace("\n", "")
                    .replace("\r", "")
                    .replace("\\", "\\\\");
        }
        return this.json;
    }
}
