package com.pt.sdk;

import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * Nordic's SuccessCallback under the SDK's own name, for completed writes.
 */
public interface WriteSuccessCallback extends SuccessCallback
{
}
