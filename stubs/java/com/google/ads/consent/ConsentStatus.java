// Stand-in for the consent library's ConsentStatus (com.google.ads.consent), which no registry
// here serves: see the README.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
