// Stand-in for App Indexing's Thing (com.google.android.gms.appindexing.Thing): a page to index;
// nothing is indexed without Google Play services.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
