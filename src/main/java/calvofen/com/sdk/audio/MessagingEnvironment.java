/*
 * Holds the conference server's and the STUN server's host and port as strings taken from string
 * resources. The Builder only collects resource ids, and build resolves all four through the
 * builder's Context at once, so the values are fixed from then on.
 */
package calvofen.com.sdk.audio;

import android.content.Context;

/**
 * The servers of the messaging: the conference server and the STUN server, read from the
 * application's resources.
 */
public class MessagingEnvironment {
    private final String serverHost;
    private final String serverPort;
    private final String stunHost;
    private final String stunPort;

    /**
     * A setter left uncalled leaves its id at 0, which names no resource, so getString throws
     * Resources.NotFoundException here.
     */
    private MessagingEnvironment(Builder builder) {
        serverHost = builder.context.getString(builder.serverHost);
        serverPort = builder.context.getString(builder.serverPort);
        stunHost = builder.context.getString(builder.stunHost);
        stunPort = builder.context.getString(builder.stunPort);
    }

    /**
     * Each setter returns the builder for chaining.
     */
    public static class Builder {
        private final Context context;
        /**
         * Resource ids, not the values themselves.
         */
        private int serverHost;
        private int serverPort;
        private int stunHost;
        private int stunPort;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setServerHost(int resource) {
            serverHost = resource;
            return this;
        }

        public Builder setServerPort(int resource) {
            serverPort = resource;
            return this;
        }

        public Builder setStunHost(int resource) {
            stunHost = resource;
            return this;
        }

        public Builder setStunPort(int resource) {
            stunPort = resource;
            return this;
        }

        public MessagingEnvironment build() {
            return new MessagingEnvironment(this);
        }
    }
}
