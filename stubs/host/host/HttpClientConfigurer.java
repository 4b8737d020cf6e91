// Part of the device host: Robolectric's sandbox prefers android-all's few legacy org.apache.http
// classes (an SSLSocketFactory that Apache httpclient 4.5 can't use) over the served library. This
// has the sandbox load that package from the class path instead, where the library comes first
// (pom.xml). Found by Robolectric through META-INF/services.
package host;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class HttpClientConfigurer extends AndroidConfigurer {

    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
