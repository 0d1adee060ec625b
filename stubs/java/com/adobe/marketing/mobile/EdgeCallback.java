// Stand-in for the Adobe Experience Platform Mobile SDK (edge, not served): EdgeCallback.
package com.adobe.marketing.mobile;

import java.util.List;

public interface EdgeCallback {
    void onComplete(List<EdgeEventHandle> handles);
}
