/*
 * Shared numeric and string constants for the framework protocol. They cover request type codes
 * and codes built as offsets from a base, client callback codes, protocol error codes, and major
 * and minor service numbers. They also cover Storelib command types and buffer offsets,
 * per-service operation codes, generic result codes, system type flags and OEM identifiers.
 */
package Services;

/**
 * Fields of an interface are implicitly public, static and final, so an implementing class can use
 * these names without qualification.
 */
public interface CommonConstants {

	public final String FRAMEWORK_VERSION = "2.12";

	/**
	 * The three top-level request types are distinct powers of two: 1, 2 and 4.
	 */
	public final int REQUEST_TYPE_SHUTDOWN = 0x00000001;
	public final int REQUEST_TYPE_CLIENT_PASSTHROUGH = 0x00000002;
	public final int REQUEST_TYPE_LOGGED_IN_CLIENT_PASSTHROUGH = 0x00000004;

	/**
	 * Each framework request is the base 256 plus a fixed offset, giving CLIENT_REGISTER = 257 up
	 * to CIM_OPER_SL_PASSTHROUGH = 271. Changing the base shifts all fifteen codes.
	 */
	public final int REQUEST_TYPE_FRAMEWORK = 256;//0x100;
	public final int CLIENT_REGISTER = REQUEST_TYPE_FRAMEWORK + 1;
	public final int CLIENT_UNREGISTER = REQUEST_TYPE_FRAMEWORK + 2;
	public final int GET_ALL_PLUGINS = REQUEST_TYPE_FRAMEWORK + 3;
	public final int GET_CLIENTS = REQUEST_TYPE_FRAMEWORK + 4;
	public final int REQ_FULL_ACCESS = REQUEST_TYPE_FRAMEWORK + 5;
	public final int GET_FRAMEWORK_LIST = REQUEST_TYPE_FRAMEWORK + 6;
	public final int GET_SPECIFIC_PLUGINS = REQUEST_TYPE_FRAMEWORK + 7;
	public final int GET_A_FREE_PORT = REQUEST_TYPE_FRAMEWORK + 8;
	public final int GET_FRAMEWORK_VERSION = REQUEST_TYPE_FRAMEWORK + 9;
	public final int REQ_VIEW_ACCESS = REQUEST_TYPE_FRAMEWORK + 10;
	public final int REQ_POLL_FRAMEWORK = REQUEST_TYPE_FRAMEWORK + 11;
	public final int REMOTE_CLIENT_REGISTER = REQUEST_TYPE_FRAMEWORK + 12;
	public final int GET_CIMOM_LIST = REQUEST_TYPE_FRAMEWORK + 13;
	public final int CONNECT_TO_CIMOM = REQUEST_TYPE_FRAMEWORK + 14;
	public final int CIM_OPER_SL_PASSTHROUGH = REQUEST_TYPE_FRAMEWORK + 15;

	/**
	 * Client call codes follow the same pattern from 4096, so STORELIB_CALLBACK is 4098.
	 */
	public final int REQUEST_TYPE_CLIENT_CALL = 4096;//0x1000;
	public final int CHECK_IF_FULL_ACCESS_STILL_REQUIRED = REQUEST_TYPE_CLIENT_CALL + 1;
	public final int STORELIB_CALLBACK = REQUEST_TYPE_CLIENT_CALL + 2;
	public final int PLUGIN_LOGGER_CALLBACK = REQUEST_TYPE_CLIENT_CALL + 3;
	public final int PLUGIN_CIM_CALLBACK = REQUEST_TYPE_CLIENT_CALL + 4;

	/**
	 * These error codes share values 1 and 2 with the request types above, so their meaning
	 * depends on where they appear.
	 */
	public final int FRAMEWORK_PROTOCOL_ERROR = 0x00000001;
	public final int FRAMEWORK_PROTOCOL_CLIENT_VALIDATION_ERROR = 0x00000002;

	public final String WWNSeperator = ":";
	public final String IPSeperator = ".";

	/**
	 * A service is identified by a major and minor pair. Minor numbers repeat across majors: minor
	 * 1 is authentication under core but MEGALIB under the storage API.
	 */
	public final int MAJOR_NUMBER_CORE = 0;
	public final int MINOR_NUMBER_AUTHENTICATE = 1;
	public final int MINOR_NUMBER_NETWORK_CAPABILITY = 2;
	public final int MINOR_NUMBER_LOG_READ_WRITE_SERVICE = 3;
	public final int MINOR_NUMBER_SYS_INFO = 4;
	public final int MINOR_NUMBER_SCHEDULER = 5;

	public final int MAJOR_NUMBER_STORAGE_API = 1;
	public final int MINOR_NUMBER_MEGALIB = 1;
	public final int MINOR_NUMBER_STORELIB = 2;
	public final int MINOR_NUMBER_STORELIBIR = 3;
	public final int MINOR_NUMBER_CIM = 6;
	public final int MINOR_NUMBER_POPUP = 7;


	public final String PLUGIN_PACKAGE = "plugins.";

	public final int STORELIB_SL_SYSTEM_CMD_TYPE = 0;
	public final int STORELIB_SL_REGISTER_AEN = 1;
	public final int STORELIB_SL_UNREGISTER_AEN = 2;

	/**
	 * Has the value 0, the same as GENERIC_SUCCESS below.
	 */
	public final int SL_SUCCESS = 0x00000000;

	public final int STORELIB_BUFFER_OFFSET = 4;
	public final int SL_REG_AEN_OUTPUT_T_OFFSET = 108;
	public final int SL_EVENT_DETAIL_T_SIZE = 268;
	/**
	 * Authentication operation codes, typed short unlike the int codes around them.
	 */
	public final short AUTHENTICATE_USER = 1;
	public final short GENERATE_PASS_KEY = 2;
	public final short VALIDATE_PASS_KEY = 3;

	/**
	 * Log, system information and scheduler operation codes each restart at 1, so the same value
	 * means different operations depending on the target service.
	 */
	public final int LOG_EVENT = 1;
	public final int GET_LOG_EVENT_AS_STRING_ARRAY = 2;
	public final int REGISTER_FOR_NEW_LOG = 3;
	public final int CLEAR_LOG = 4;
	public final int LOG_EVENT_REMOTELY = 5;
	public final int UNREGISTER_FOR_NEW_LOG = 6;

	public final int GET_SYSTEM_INFORMATION = 1;

	public final int SCHEDULE_OPERATION = 1;
	public final int GET_SCHEDULER_LOG = 2;
	public final int CLEAR_SCHEDULER_LOG = 3;
	public final int GET_SCHEDULED_OPERATIONS = 4;
	public final int CLEAR_SCHEDULED_OPERATIONS = 5;
	public final int GET_SERVER_TIME = 6;

	public final int GENERIC_SUCCESS = 0;
	public final int GENERIC_FAILURE = 1;

	// system type is unknwon
	public final byte UNKNOWN_SYSTEM            = 0x00000000;
	// only for dell sc series servers
	public final byte DELL_SC_SERVER            = 0x00000008;
	// only for dell workstation
	public final byte DELL_WORKSTATION          = 0x00000004;

	public final int OEM_BASE = 0x0001164C;
	public final int OEM_DELL = 0x0A01; // referred as OEM DELL
	public final int OEM_INTEL = 0x181C9; // intel oem

}
