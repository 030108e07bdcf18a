package id.compro.compass;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Answers the stand-in's instance ID task, unless a test sets another: a failed one, as on a device with no
 * network or no Play services, or one still pending. StandIn.start() clears it.
 */
@Implements(FirebaseInstanceId.class)
public class InstanceIdShadow {
    static Task<InstanceIdResult> task;

    @RealObject
    private FirebaseInstanceId instanceId;

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return task != null ? task : reflector(InstanceIds.class, instanceId).getInstanceId();
    }

    @ForType(FirebaseInstanceId.class)
    interface InstanceIds {
        @Direct
        Task<InstanceIdResult> getInstanceId();
    }
}
