package calvofen.com.sdk.core.services;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.abs.AbstractConferenceSdkService;
import calvofen.com.sdk.core.network.IConferenceRService;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.impl.DefaultConference;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import eu.codlab.simplepromise.Promise;

/**
 * The SDK's conference service, on the conference REST interface. Its users live in memory.
 */
public class ConferenceSdkService extends AbstractConferenceSdkService<IConferenceRService, ConferenceSdkObservableProvider, ConferenceResponse> {

    public ConferenceSdkService(CalvofenSdkTemplate instance, long timeout, ServiceProviderHolder<IConferenceRService> holder) {
        super(instance, new ConferenceSdkObservableProvider(), timeout, holder);
    }

    /** The demo conference was created: it is joined like any created conference. */
    @Override
    protected Promise<Boolean> onCreateDemoSuccess(ConferenceResponse object) {
        return onConferenceCreated(object.getConfId(), object.getConfAlias(), null);
    }

    @Override
    protected DefaultConference createConference() {
        return new DefaultConference();
    }

    @Override
    protected DefaultConferenceUser createConferenceUser(String userId, String device, UserInfo info) {
        return new DefaultConferenceUser(userId, device, info);
    }

    @Override
    protected UserInfo createUserInfo(String name, String externalId, String avatarUrl) {
        return new UserInfo(name, externalId, avatarUrl);
    }

    /** The users live in memory: there is nothing to open. */
    @Override
    protected void startTransactionConferenceUser() {
    }

    /** The users live in memory: there is nothing to commit. */
    @Override
    protected void commitTransactionConferenceUser() {
    }

    @Override
    protected boolean isSDK() {
        return true;
    }
}
