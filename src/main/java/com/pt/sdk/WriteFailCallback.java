/*
 * Nordic's FailCallback under the SDK's own name, for failed writes.
 */
package com.pt.sdk;

import no.nordicsemi.android.ble.callback.FailCallback;

public interface WriteFailCallback extends FailCallback
{
}
