/*
 * Names three deployment environments, each giving a base URL. All three return the same
 * EndPoint.DOMAIN_HOST, so choosing a constant does not change the host.
 */
package is.melvedor.android.Util;

import is.melvedor.android.lib.http.EndPoint;

public enum Environment {

    LOCAL {
        @Override
        public String getBaseUrl() {
            return EndPoint.DOMAIN_HOST;
        }

        // Returns the same text as the constant's name().
        @Override
        public String toString() {
            return "LOCAL";
        }
    },
    STAGING {
        @Override
        public String getBaseUrl() {
            return EndPoint.DOMAIN_HOST;
        }

        @Override
        public String toString() {
            return "STAGING";
        }
    },
    PRODUCTION{
        @Override
        public String getBaseUrl() {
            return EndPoint.DOMAIN_HOST;
        }

        @Override
        public String toString() {
            return "PRODUCTION";
        }
    };

    /**
     * Every constant must supply its own body; TokenAuthenticator reads the PRODUCTION one.
     */
    public abstract String getBaseUrl();
}
