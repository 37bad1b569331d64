package uk.obterel.qz;

import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.CMQCFC;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFIN;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFParameter;

/**
 * Class to handle WMQ channels through PCF commands.
 * All methods are static.
 */
public class QZChannel {

	/** Dummy Constructor */
	public QZChannel() {
	}

	/**
	 * Start a WMQ Channel.
	 * 
	 * @return "ok", the reason code, or the exception message
	 */
	public static String startChannel(String cname, String host, String port,
			String channel) {
		int reasonCode = 0;
		PCFAgent agent = null;
		// The only command parameter is the channel name cname; host, port and channel only say
		// where the agent connects.
		PCFParameter[] params = { new MQCFST(CMQCFC.MQCACH_CHANNEL_NAME, cname) };

		try {
			agent = new PCFAgent(host, Integer.parseInt(port), channel);
			// Only the first response message is checked, and a nonzero reason comes back as its
			// decimal string.
			MQMessage[] qResponse = agent.send(CMQCFC.MQCMD_START_CHANNEL, params);
			reasonCode = getResponse(qResponse[0]);
			if (reasonCode != 0) {
				return new StringBuilder().append(reasonCode).toString();
			}
		} catch (Exception ex) {
			// A non-numeric port or a send failure ends up here, and getMessage() may return null.
			return ex.getMessage();
		} finally {
			if (agent != null) {
				try {
					// Disconnect errors are dropped so they never replace the result already
					// chosen.
					agent.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return "ok";
	}

	/**
	 * Stop a WMQ Channel.
	 * 
	 * @return "ok", the reason code, or the exception message
	 */
	public static String stopChannel(String cname, String host, String port,
			String channel) {
		int reasonCode = 0;
		PCFAgent agent = null;
		// Stop sends an integer parameter with value 0 besides the name, unlike start and reset.
		PCFParameter[] params = { new MQCFST(CMQCFC.MQCACH_CHANNEL_NAME, cname),
				new MQCFIN(CMQCFC.MQIACF_MODE, CMQCFC.MQMODE_FORCE) };

		try {
			agent = new PCFAgent(host, Integer.parseInt(port), channel);
			MQMessage[] qResponse = agent.send(CMQCFC.MQCMD_STOP_CHANNEL, params);
			reasonCode = getResponse(qResponse[0]);
			if (reasonCode != 0) {
				return new StringBuilder().append(reasonCode).toString();
			}
		} catch (Exception ex) {
			return ex.getMessage();
		} finally {
			if (agent != null) {
				try {
					agent.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return "ok";
	}

	/**
	 * Reset a WMQ Channel.
	 * 
	 * @return "ok", the reason code, or the exception message
	 */
	public static String resetChannel(String cname, String host, String port,
			String channel) {
		int reasonCode = 0;
		PCFAgent agent = null;
		PCFParameter[] params = { new MQCFST(CMQCFC.MQCACH_CHANNEL_NAME, cname) };

		try {
			agent = new PCFAgent(host, Integer.parseInt(port), channel);
			MQMessage[] qResponse = agent.send(CMQCFC.MQCMD_RESET_CHANNEL, params);
			reasonCode = getResponse(qResponse[0]);
			if (reasonCode != 0) {
				return new StringBuilder().append(reasonCode).toString();
			}
		} catch (Exception ex) {
			return ex.getMessage();
		} finally {
			if (agent != null) {
				try {
					agent.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return "ok";
	}

	/**
	 * Read the reason code from the PCF header of a response message.
	 */
	private static int getResponse(MQMessage msg) throws Exception {
		// The exception is rethrown as is, so callers get the original failure.
		int iReasonCode = 0;

		try {
			MQCFH cfh = new MQCFH(msg);
			iReasonCode = cfh.reason;
		} catch (Exception ex) {
			throw ex;
		}

		return iReasonCode;
	}
}
