// Stand-in for the Facebook Audience Network SDK' Ad (no ad network here).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
