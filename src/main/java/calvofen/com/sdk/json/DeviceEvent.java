package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import calvofen.com.sdk.networking.DeviceType;

/**
 * Body of a join: the joining device and whether it only listens.
 */
public class DeviceEvent {
    @JsonProperty
    private final DeviceType deviceType;
    @JsonProperty
    private final boolean listener;

    public DeviceEvent(DeviceType deviceType, boolean listener) {
        this.deviceType = deviceType;
        this.listener = listener;
    }
}
