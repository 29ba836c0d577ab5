/*
 * Plugs IPMI device management into the host platform by registering IPMI sensor and counter
 * probing modules and describing the per-device parameters the user fills in: host, user,
 * password, BMC key and privilege level. Those stored parameters are read back by code to open a
 * session through the shared IpmiClient singleton. The session is used to pull FRU and SDR data,
 * or SEL data instead, into a flat list of type/subtype/name/value rows. The same parameters drive
 * a connection test, an unauthenticated ping backs discovery, and process() routes tree-view
 * requests to the registered probing modules by operation name.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.eNetworkManagementSystem.core.discovery.ICredentialLessDiscover;
import com.brireria.eNetworkManagementSystem.core.discovery2.dto.CredentialLessDiscoveredResponseDTO;
import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.IPDeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.brireria.eNetworkManagementSystem.enums.CredentialLessDiscoveredStatus;
import com.brireria.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.brireria.eNetworkManagementSystem.module.CounterTemplateProvider;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.module.IPluginApplication;
import com.brireria.eNetworkManagementSystem.module.MoSpecificDataAware;
import com.brireria.eNetworkManagementSystem.module.Plugin;
import com.brireria.eNetworkManagementSystem.module.PluginConnectionTestProvider;
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;
import com.brireria.eNetworkManagementSystem.utils.RawSqlSupport;
import com.brireria.vxipmi.api.async.ConnectionHandle;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.counter.IPMICounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.IPMISensor;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.SystemEventLogCollector;

/**
 *
 * IPMI Plugin for eNMS
 */
@RawSqlSupport(MySQL = true, Oracle = true, MSSQL = true)
public class IPMI extends Plugin implements IPluginApplication, CounterTemplateProvider, MoSpecificDataAware, ICredentialLessDiscover, PluginConnectionTestProvider {

    /**
     * Static so the static lifecycle hooks and main can log as well as instances.
     */
    private static final Logger logger = Logger.getLogger(IPMI.class);

    /**
     * The fully qualified name is what getDeviceClass reports, while the simple name below feeds
     * getDeviceType and the resource file names built in the core-bound constructor, e.g.
     * "IPMIPlugin.swf".
     */
    public static final String MODULE_CLASS = IPMI.class.getName();
    public static final String MODULE_CLASS_NAME = IPMI.class.getSimpleName();
    public static final String MODULE_FILE = "ipmi-management-console.jar";
    public static final String MODULE_NAME = "IPMI Management Console";
    public static final String MODULE_DESCRIPTION = "IPMI Management Console";

    /**
     * Order matters: index 1 ("User") is the default privilege, and the whole array is joined into
     * the combobox option list.
     */
    private static final String[] PRIVILEGE_LEVEL = new String[]{"Callback",
        "User",
        "Operator",
        "Administrator"};

    /**
     * Creates an instance with sensors, counters and schema initialized.
     */
    public IPMI() {
        super();
        initializeSensors();
        initializeCounters();
        // Only this constructor runs initializeSchema; the boolean and core-bound constructors
        // skip it.
        initializeSchema();
    }

    /**
     * Creates an instance with sensors and counters initialized, without schema initialization.
     *
     * @param dummy Unused.
     */
    public IPMI(boolean dummy) {
        super();
        initializeSensors();
        initializeCounters();
    }

    /**
     * Creates an instance bound to the core module.
     *
     * @param coreReference Reference to IModule base class - core module.
     * @param localActionResponseDTO Class object reference to extended ActionResponseDTO class
     * @param deviceDTO Class object reference to extended DeviceDTO class
     */
    public IPMI(ICoreModule coreReference,
            Class localActionResponseDTO,
            Class deviceDTO) {
        // Every resource name is derived from MODULE_CLASS_NAME, so renaming the class changes
        // which .swf and .png files are requested.
        super(MODULE_NAME, MODULE_DESCRIPTION,
                MODULE_CLASS_NAME + "Plugin.swf",
                MODULE_CLASS_NAME + "PluginLocale.swf",
                MODULE_CLASS_NAME + ".png",
                MODULE_CLASS_NAME + "-small.png",
                coreReference);
        initializeSensors();
        initializeCounters();
    }

    @Override
    public String getDeviceClass() {
        return MODULE_CLASS;
    }

    @Override
    public String getDeviceType() {
        return MODULE_CLASS_NAME;
    }
    
    @Override
    public String getJarFile() {
        return MODULE_FILE;
    }    

    /**
     * Returns a plugin instance for the given device; the address is not checked.
     *
     * @param ipAddress IP of the device.
     * @return eNMS device
     */
    @Override
    public IPMI discoverDevice(String ipAddress) {
        // The address is ignored; the new instance just shares this plugin's core reference and
        // passes null for both class references.
        return new IPMI(getCoreReference(), null, null);
    }

    @Override
    public void initializeSensors() {
        logger.info("Sensor initialization for: " + getPluginName());

        // Both sensors go under the module-specific category, keyed by their getName(). process()
        // looks IPMISensor up by that same key, so the two must stay in step.
        sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), new IPMISensor(), IPMISensor.getName());
        sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), new SystemEventLogCollector(), SystemEventLogCollector.getName());

        logger.info("Sensor initialization for: " + getPluginName() + " done.");
    }

    @Override
    public void initializeCounters() {
        logger.info("Counter initialization for: " + getPluginName());

        // Registered under IPMICounter.getName(), the key process() uses to find it again.
        counterManager.add(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(), new IPMICounter(), IPMICounter.getName());

        logger.info("Counter initialization for: " + getPluginName() + " done.");
    }

    @Override
    public void initializeSchema() {
        // Schema initialization only logs start and end; nothing is created here.
        logger.info("Schema initialization for: " + getPluginName());

        logger.info("Schema initialization for: " + getPluginName() + " done.");
    }

    public static boolean pluginInitialize() {
        try {
            // Calling getInstance eagerly creates or obtains the shared client. Because an
            // IOException is caught, the call declares it; such a failure is logged without its
            // cause and reported as false.
            IpmiClient.getInstance();
        } catch (IOException e) {
            logger.log(Level.ERROR, "Failed to initialize IPMI connector");
            return false;
        }
        return true;
    }

    public static boolean pluginFinalize() {
        try {
            // Any IOException from obtaining the client or from tearDown is turned into a false
            // return.
            IpmiClient.getInstance().getConnector().tearDown();
        } catch (IOException e) {
            logger.log(Level.ERROR, "Failed to finalize IPMI connector");
            return false;
        }
        return true;
    }

    @Override
    public Collection<ManagedObjectSpecificDataDTO> getMoSpecificData() {
        // Builds five descriptors in display order 1 to 5. Their codes ("host", "user",
        // "password", "bmcKey", "privilegeLevel") are the exact strings that
        // loadManagedObjectPropertiesData and testConnection match, so changing one here breaks
        // parameter lookup there.
        Collection<ManagedObjectSpecificDataDTO> result = new ArrayList<>();

        ManagedObjectSpecificDataDTO param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(1);
        param.setName("Host");
        param.setCode("host");
        // The host defaults to the literal token %IP%, not to an address.
        param.setValue("%IP%");
        result.add(param);

        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(2);
        param.setName("User");
        param.setCode("user");
        param.setValue("");
        result.add(param);


        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(3);
        param.setName("Password");
        param.setCode("password");
        param.setValue("");
        param.setDisplayAsPassword(true);
        result.add(param);

        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(4);
        param.setName("BmcKey");
        param.setCode("bmcKey");
        param.setValue("");
        param.setConfig("EMPTY");
        // The BMC key is masked in the UI just like the password.
        param.setDisplayAsPassword(true);
        result.add(param);

        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(5);
        param.setName("PrivilegeLevel");
        param.setCode("privilegeLevel");
        param.setValue(PRIVILEGE_LEVEL[1]);
        param.setType("COMBOBOX");
        StringBuilder sb = new StringBuilder();
        // Joins the levels with ';' and no trailing separator, giving
        // "Callback;User;Operator;Administrator" as the combobox options.
        for (int i = 0; i < PRIVILEGE_LEVEL.length; i++) {
            sb.append(PRIVILEGE_LEVEL[i]);
            if (i != PRIVILEGE_LEVEL.length - 1) {
                sb.append(";");
            }
        }
        param.setConfig(sb.toString());
        result.add(param);

        return result;
    }

    /**
     *
     * @param managedObject Managed IPMI device
     * @return Information about selected IPMI device.
     */
    @Override
    public Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject) {
        // A null param selects the default FRU plus SDR branch.
        return loadManagedObjectPropertiesData(managedObject, null);
    }

    /**
     *
     * @param managedObject Managed IPMI device
     * @param param null or false - Default behaviour will load FRU and SDR data units. Anything else - Will
     * load SEL generated data.
     * @return Information about selected IPMI device.
     */
    @Override
    public Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject, Object param) {
        logger.info("Load IPMI module properties Data");
        ArrayList<Object> pluginProperties = new ArrayList<>();
        String host = "";
        String pass = "";
        String user = "";
        String privilege = "";
        String bmcKey = "";
        // Stored parameters are fetched by managed-object id. Unknown codes are ignored, a missing
        // code leaves its value as "", and for a repeated code the last one wins.
        Collection<ManagedObjectSpecificDataDTO> applicationProperties = getCoreReference()
                .getManagedApplicationSpecificParameters(managedObject.getId());
        for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
            if ("host".equals(mosdDTO.getCode())) {
                host = mosdDTO.getValue();
            } else if ("user".equals(mosdDTO.getCode())) {
                user = mosdDTO.getValue();
            } else if ("password".equals(mosdDTO.getCode())) {
                pass = mosdDTO.getValue();
            } else if ("bmcKey".equals(mosdDTO.getCode())) {
                bmcKey = mosdDTO.getValue();
            } else if ("privilegeLevel".equals(mosdDTO.getCode())) {
                privilege = mosdDTO.getValue();
            }
        }

        // Declared outside the try so the catch block can still close a session that was opened
        // before the failure.
        ConnectionHandle handle = null;
        // The five connection values, including the masked password and key, are added as rows
        // first. They are therefore present in the result even when connecting fails.
        try {
            // Store the connection parameters
            saveAttribute("general", "host", host, pluginProperties);
            saveAttribute("general", "user", user, pluginProperties);
            saveAttribute("general", "pass", pass, pluginProperties);
            saveAttribute("general", "bmcKey", bmcKey, pluginProperties);
            saveAttribute("general", "privilegeLevel", privilege, pluginProperties);

            // With no stored host, InetAddress.getByName("") resolves to the loopback address. An
            // unresolvable name throws UnknownHostException into the catch before any session
            // exists.
            handle = IpmiClient.getInstance().startSession(InetAddress.getByName(host), user, pass, bmcKey, privilege);
            // false is autoboxed to Boolean.FALSE, so only null or Boolean.FALSE take the FRU/SDR
            // branch. Boolean.TRUE, the String "false" or any other object reads SEL instead.
            if (param == null || param.equals(false)) {
                logger.info("[IPMI module] Reading FRU data");
                // The saveAttribute overload is chosen at compile time from the getter's return
                // type; each call appends one row.
                saveAttribute("fru", "basicInfo", IpmiClient.getInstance().getFruData(handle), pluginProperties);
                logger.info("[IPMI module] Reading SDR data");
                saveAttribute("sdr", "sensors", IpmiClient.getInstance().getSdrData(handle), pluginProperties);
            } else {
                logger.info("[IPMI module] Reading SEL data");
                saveAttribute("sel", "entries", IpmiClient.getInstance().getSelData(handle), pluginProperties);
            }
            // On the success path the session is closed here; on failure it is closed in the
            // catch.
            IpmiClient.getInstance().closeSession(handle);
        } catch (Exception ex) {
            // Logs the message together with a wrapping exception that carries the original as its
            // cause.
            logger.error("Load IPMI properties error: " + ex.getMessage(), new Exception("Could not load IPMI properties", ex));
            try {
                // handle is still null when resolution or startSession itself failed, so there is
                // nothing to close.
                if (handle != null) {
                    IpmiClient.getInstance().closeSession(handle);
                }
            } catch (Exception e) {
                // If closing also fails, its message row is added before the original error row,
                // leaving two "error"/"connection" rows.
                saveAttribute("error", "connection", e.getMessage(), pluginProperties);
            }
            saveAttribute("error", "connection", ex.getMessage(), pluginProperties);
        }

        logger.info("Load IPMI module properties - DONE");
        // Never null. On failure it holds the parameter rows plus one or two error rows.
        return pluginProperties;
    }

    @Override
    public Collection<CounterTemplateDTO> getCommonCounterTemplatesV2() {
        // Returns null rather than an empty collection; the device variant below does the same.
        return null;
    }

    @Override
    public Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2() {
        return null;
    }

    /**
     * Every overload appends a four-slot row: type, subtype, name, value. The shorter forms pass
     * "" as the subtype.
     */
    private static void saveAttribute(String paramType, String paramName, String paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

    private static void saveAttribute(String paramType, String paramSubType, String paramName, String paramValue, Collection<Object> pluginProperties) {
        // Scalar values are stored as String[], so readers must tell this row shape apart from the
        // Object[] rows.
        String[] data = new String[]{paramType, paramSubType, paramName, paramValue};
        pluginProperties.add(data);
    }

    private static void saveAttribute(String paramType, String paramSubType, String paramName, String[] paramValues, Collection<Object> pluginProperties) {
        // Object[] is used because the last slot holds an array, which a String[] row cannot
        // contain.
        Object[] data = new Object[]{paramType, paramSubType, paramName, paramValues};
        pluginProperties.add(data);
    }

    private static void saveAttribute(String paramType, String paramName, String[] paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

    private static void saveAttribute(String paramType, String paramSubType, String paramName, String[][] paramValues, Collection<Object> pluginProperties) {
        Object[] data = new Object[]{paramType, paramSubType, paramName, paramValues};
        pluginProperties.add(data);
    }

    private static void saveAttribute(String paramType, String paramName, String[][] paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

    /**
     * Reports the host as found but requiring configuration when it answers an IPMI ping.
     *
     * @param host Device to check.
     * @return Single discovery response.
     */
    @Override
    public Collection<CredentialLessDiscoveredResponseDTO> credentialLessDiscover(IPDeviceDTO host) {
        // The result always holds exactly one response, whatever the ping outcome.
        Collection<CredentialLessDiscoveredResponseDTO> result = new ArrayList<>();
        CredentialLessDiscoveredResponseDTO response = new CredentialLessDiscoveredResponseDTO();
        // Only the ping decides the status, and no credentials are used. A reply gives
        // found-but-requires-configuration; anything else gives not found.
        if (IpmiClient.ping(host)) {
            response.setCredentialLessDiscoveryStatus(CredentialLessDiscoveredStatus.FOUND_BUT_REQUIRES_CONFIGURATION);
        } else {
            response.setCredentialLessDiscoveryStatus(CredentialLessDiscoveredStatus.NOT_FOUND);
        }
        result.add(response);
        return result;
    }

    /**
     * Local debugging purposes only.
     */
    public static void main(String args[]) {
        // The boolean constructor is used, so schema initialization is skipped.
        IPMI ipmi = new IPMI(false);

        IPDeviceDTO host = new IPDeviceDTO();
        DeviceDTO nmsDevice = new DeviceDTO();
        // The first command-line argument, when given, replaces the built-in default address.
        nmsDevice.setAddress(args.length > 0 ? args[0] : "192.168.100.201");
        host.setNmsDevice(nmsDevice);

        Collection<CredentialLessDiscoveredResponseDTO> responses = ipmi.credentialLessDiscover(host);

        // iterator().next() relies on credentialLessDiscover always adding one response.
        System.out.println(responses.iterator().next().getCredentialLessDiscoveryStatus());
    }

    @Override
    public String testConnection(Collection<ManagedObjectSpecificDataDTO> pluginParameters) {
        // Reads parameters the same way as loadManagedObjectPropertiesData, then treats an
        // exception from resolving, starting or closing as failure.
        String result = "Connection was successfully verified.";
        String host = "";
        String pass = "";
        String user = "";
        String privilege = "";
        String bmcKey = "";
        for (ManagedObjectSpecificDataDTO mosdDTO : pluginParameters) {
            if ("host".equals(mosdDTO.getCode())) {
                host = mosdDTO.getValue();
            } else if ("user".equals(mosdDTO.getCode())) {
                user = mosdDTO.getValue();
            } else if ("password".equals(mosdDTO.getCode())) {
                pass = mosdDTO.getValue();
            } else if ("bmcKey".equals(mosdDTO.getCode())) {
                bmcKey = mosdDTO.getValue();
            } else if ("privilegeLevel".equals(mosdDTO.getCode())) {
                privilege = mosdDTO.getValue();
            }
        }
        try {
            IpmiClient client = IpmiClient.getInstance();
            ConnectionHandle handle = client.startSession(InetAddress.getByName(host), user, pass, bmcKey, privilege);
            client.closeSession(handle);
        } catch (Exception e) {
            logger.warn("Connection check failed", e);
            // The returned text is generic; the actual cause is only in the warning log.
            result = "Connection verification failed for IPMI Management Console. Check connection to the host, check if provided parameters are correct.";
        }
        return result;
    }

    @Override
    public Object process(String operation, Object param) throws Throwable {
        // Stays null for a non-Number param, a missing or wrong-typed module, or a non-empty
        // operation that matches neither name; that last case is not logged.
        Object result = null;
        if (operation != null && !operation.isEmpty()) {
            if (operation.equals(IPMICounter.METHOD_NAME)) {
                if (param != null && param instanceof Number) {
                    // Any Number is narrowed to a managed-object id, e.g. Integer 42 becomes 42L
                    // and Double 42.9 becomes 42L.
                    Long moId = ((Number) param).longValue();
                    // Looked up by the key used in initializeCounters. If nothing is registered,
                    // the null fails the instanceof check and result stays null.
                    CounterProbingModule cpm = (CounterProbingModule) this.counterManager.get(IPMICounter.getName());
                    if (cpm instanceof IPMICounter) {
                        result = ((IPMICounter) cpm).getXmlStringForTreeView(moId);
                    }
                } else {
                    logger.error(String.format("Unknown param for readCountersTree operation - %s, number was expected.", param));
                }
            } else if (operation.equals(IPMISensor.METHOD_NAME)) {
                if (param != null && param instanceof Number) {
                    Long moId = ((Number) param).longValue();
                    // Same lookup pattern as the counter branch, using the key from
                    // initializeSensors.
                    SensorProbingModule spm = (SensorProbingModule) this.sensorManager.get(IPMISensor.getName());
                    if (spm instanceof IPMISensor) {
                        result = ((IPMISensor) spm).getXmlStringForTreeView(moId);
                    }
                } else {
                    logger.error(String.format("Unknown param for readSensorsTree operation - %s, number was expected.", param));
                }
            }
        } else {
            // Reached only for a null or empty operation.
            logger.error(String.format("Operation code unknown %s", operation));
        }
        return result;
    }
}
