/*
 * Holds a license id, a LicenseKey and an email in final fields set once by the constructor and
 * exposed through getters with no setters.
 */
package app.audio.codec;

/**
 * Holds license information
 */
public class UserLicense {

    private final String licenseId;
    private final LicenseKey licenseKey;
    private final String email;

    public UserLicense(String id, LicenseKey key, String mail) {
        this.licenseId = id;
        this.licenseKey = key;
        this.email = mail;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public LicenseKey getLicenseKey() {
        return licenseKey;
    }

    public String getEmail() {
        return email;
    }
}
