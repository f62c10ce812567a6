/*
 * Stands for the platform's start-up registration of the "AndroidKeyStore" provider: Robolectric
 * calls it as each test's application is set up (listed in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
package stubs.keystore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class AndroidKeyStorePlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}
