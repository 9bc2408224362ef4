// Stand-in for the consent library's ConsentInfoUpdateListener (com.google.ads.consent), which no
// registry here serves: see the README.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
