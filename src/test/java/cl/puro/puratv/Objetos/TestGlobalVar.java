package cl.puro.puratv.Objetos;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The app's Application as Robolectric runs it (it takes a "Test" class beside the manifest's
 * one): first the host's part that Robolectric leaves out, installing the content providers the
 * manifest declares (Picasso's, which gives Picasso its context), as Android does before onCreate.
 */
public class TestGlobalVar extends GlobalVar {
    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                ContentProvider provider = Class.forName(info.name).asSubclass(ContentProvider.class)
                        .getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
