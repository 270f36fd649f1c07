// Part of the device stand-in: runs a test class on the app as it is built for one store. The Amazon
// and full builds differ from the Google build by package name only (".amzn", ".amzn.full", ".full",
// ".giveaway.full"): @AppRunner.Variant on the class, or the system property app.variant, gives the
// suffix, and the app is installed under that package from the same manifest and resources.
package host;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

public class AppRunner extends RobolectricTestRunner
{
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Variant
    {
        String value();
    }

    public AppRunner(Class<?> _TestClass) throws InitializationError
    {
        super(_TestClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties()
    {
        Variant l_Variant = getTestClass().getJavaClass().getAnnotation(Variant.class);
        String l_Suffix = l_Variant != null ? l_Variant.value() : System.getProperty("app.variant", "");
        Properties l_Properties = new Properties();
        l_Properties.putAll(super.getBuildSystemApiProperties());
        if (l_Suffix.isEmpty())
            return l_Properties;
        String l_Package = "com.bravilor.inbetween" + l_Suffix;
        try
        {
            // aapt builds the variant's resource package, its manifest renamed to the variant's package
            Path l_Apk = Paths.get(l_Properties.getProperty("android_resource_apk"));
            Path l_Copy = l_Apk.resolveSibling(l_Package + ".ap_");
            Process l_Aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res",
                    "-A", "src/main/assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "--rename-manifest-package", l_Package, "-F", l_Copy.toString()).inheritIO().start();
            if (l_Aapt.waitFor() != 0)
                throw new IOException("aapt failed");
            l_Properties.setProperty("android_resource_apk", l_Copy.toString());
        }
        catch (IOException | InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        return l_Properties;
    }
}
