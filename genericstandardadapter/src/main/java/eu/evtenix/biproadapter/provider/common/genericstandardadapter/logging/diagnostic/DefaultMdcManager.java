/*
 * Writes request diagnostic values into the SLF4J MDC and remembers which keys it wrote, so that
 * those keys, and only those, can be removed when a request ends. The IP address and process name
 * are found once in the constructor. onRequestStarted then creates a fresh key set in
 * RequestContext and puts the four fixed values. Every later setMDCProperties call adds its key to
 * that set, and clearMDCProperties removes the recorded keys.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcKeys;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.utilities.ContextKeys;

import java.lang.management.ManagementFactory;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DefaultMdcManager implements MdcManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultMdcManager.class);

    private final AtomicBoolean initialized = new AtomicBoolean();

    private final String serviceName;
    private final String serviceInstanceId;
    private final String ipAddressProbeHost;

    private String ipAddress;
    private String processId;

    public DefaultMdcManager(final String serviceName, final String serviceInstanceId, final String ipAddressProbeHost) {
        this.serviceName = serviceName;
        this.serviceInstanceId = serviceInstanceId;
        this.ipAddressProbeHost = ipAddressProbeHost;
        init();
    }

    private void init() {
        // compareAndSet lets exactly one caller do the lookups.
        if (initialized.compareAndSet(false, true)) {
            log.info("Initializing MDC");
            // If the address cannot be found, Constants.UNKNOWN_VALUE is logged instead.
            this.ipAddress = findIpAddress().orElse(Constants.UNKNOWN_VALUE);
            this.processId = findProcessId();
        } else {
            log.warn("DefaultMdcManager is asked to initialize a second time. This will be ignored.");
        }
    }

    @Override
    public MdcManager onRequestStarted() {
        HashSet<String> biproConnectMDCKeys = new HashSet<>();
        // Must run before any setMDCProperties call on this request, because that method calls
        // get() on this value and throws NoSuchElementException without it.
        RequestContext.setValue(ContextKeys.BIPRO_CONNECT_MDC_KEYS.getKey(), biproConnectMDCKeys);
        setMDCProperties(MdcKeys.SERVICE_NAME, serviceName);
        setMDCProperties(MdcKeys.SERVICE_ID, serviceInstanceId);
        setMDCProperties(MdcKeys.IP_ADDRESS, ipAddress);
        setMDCProperties(MdcKeys.PROCESS_ID, processId);
        return this;
    }

    @Override
    public MdcManager setMDCProperties(@NonNull final MdcKeys mdcConstant, @NonNull final String value) {
        setMDCProperties(mdcConstant.getMdcKey(), value);
        return this;
    }

    @Override
    public MdcManager setMDCProperties(@NonNull final String key, @NonNull final String value) {
        HashSet<String> biproConnectMDCKeys = RequestContext.<HashSet<String>>getValue(ContextKeys.BIPRO_CONNECT_MDC_KEYS.getKey()).get();
        // Recording the key means clearMDCProperties will remove it, even if the value is later
        // overwritten.
        biproConnectMDCKeys.add(key);
        MDC.put(key, value);
        return this;
    }

    @Override
    public void removeFromMDC(final String key) {
        // Removes only the MDC entry; the key stays in the request's key set.
        MDC.remove(key);
    }

    @Override
    public void clearMDCProperties() {
        Optional<HashSet<String>> biproConnectMDCKeysOptional = RequestContext.getValue(ContextKeys.BIPRO_CONNECT_MDC_KEYS.getKey());
        // Keys put into the MDC by other code are left in place. If onRequestStarted never ran,
        // nothing is removed.
        biproConnectMDCKeysOptional.ifPresent(biproConnectMDCKeys -> biproConnectMDCKeys.forEach(this::removeFromMDC));

        log.info("Clearing BiPROconnect MDC properties");
    }


    private String findProcessId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }

    private Optional<String> findIpAddress() {
        try (final DatagramSocket socket = new DatagramSocket()) {
            // Connecting a datagram socket sends no packet. It only makes the OS choose the local
            // address on the route to the probe host, which is then read back.
            socket.connect(InetAddress.getByName(ipAddressProbeHost), 10002);
            return Optional.of(socket.getLocalAddress().getHostAddress());
        } catch (SocketException | UnknownHostException e) {
            log.error("Cannot determine ip address.", e);
            return Optional.empty();
        }
    }

    @Override
    public String getProcessIdFromMDC() {
        // Returns the REQUEST_ID entry, which MdcInitializerInterceptor fills with the trace ID or
        // a random UUID, not the JVM process name.
        return MDC.get(MdcKeys.REQUEST_ID.getMdcKey());
    }
}
