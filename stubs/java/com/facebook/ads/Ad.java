// Stands in for Facebook Audience Network's Ad: whatever an ad listener hears about.
package com.facebook.ads;

public interface Ad {
}
