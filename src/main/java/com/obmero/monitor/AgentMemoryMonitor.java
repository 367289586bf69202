/*
 * Collects memory and swap figures from a remote agent over two calls of update. On the first
 * call, with no fetched data in the params map, it sends a memory request to the equipment's MAC,
 * registers the request id with the current business object, shows a fetching status and skips
 * trigger checks. On a later call the agent's reply bytes under the fetch key are parsed by
 * CreateOrParseMemoryInfo and copied into returnValuemap. On an error reply or an exception it
 * sets an error instead and setDefaultValue initialises all six memory keys.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewValue;

import com.obmero.ecc.agentservice.IAgentService;
import com.obmero.ecc.kernel.scheduler.AgentMonitorProcessor;
import com.obmero.monitor.machine.Equipment;
import com.obmero.monitor.nls.AgentMemoryMessage;

import java.util.List;

import siteview.forms.common.SiteviewServiceMgr;

public class AgentMemoryMonitor extends Monitor
{

    public AgentMemoryMonitor(Equipment equipment)
    {
        super();
        this.equipment = equipment;
    }

    public AgentMemoryMonitor()
    {
        super();
    }

    public boolean update() throws Exception
    {
        try
        {
            // equipment is null after the no-argument constructor, so it is looked up here from
            // equipmentRecid and api, which come from Monitor.
            if (equipment == null)
            {
                equipment = Monitor.getEquipmentInfo(equipmentRecid, api);
            }
            
            IAgentService service=(IAgentService) SiteviewServiceMgr.getInstance().getService("AgentService");
            // A missing key and a null value both mean no reply has arrived yet, so a new request
            // is sent.
            if(!this.getParamsMap().containsKey(AgentMonitorProcessor.AGENT_FETCHDATA_KEY)||this.getParamsMap().get(AgentMonitorProcessor.AGENT_FETCHDATA_KEY)==null)
            {
                String mac=equipment.getMac();
                String agentserver = "weadmin/server2agent";
                BusinessObject bo=(BusinessObject)this.getParamsMap().get("_CUROBJ_");
                byte[] sendinfo=CreateOrParseMemoryInfo.getAgentSendInfo(service.getAgentType());
                String id=service.sendMessage(agentserver, mac, sendinfo);
                // Links the message id to the current business object in AgentMonitorProcessor
                // before the status is written.
                AgentMonitorProcessor.getInstance().registor(id, bo);
                bo.GetField("MonitorValue").SetValue(new SiteviewValue("STATUS=fetching data,please wait"));
                //不进行触发器检测
                super.setSkipTrigger(true);
                // Returns true although returnValuemap holds no figures yet; the object only
                // carries the fetching status until the reply arrives.
                return true;
            }
            else
            {
                Object receivedata=this.getParamsMap().get(AgentMonitorProcessor.AGENT_FETCHDATA_KEY);
                if(receivedata!=null)
                {
            		byte[] message=(byte[])receivedata;
            		List<String> listdata=CreateOrParseMemoryInfo.ParsingAgentReceiveInfo(message, service.getAgentType());
            		// Slot 0 holds the agent's error text, or null on success; a non-null entry
            		// ends this call with the error.
            		if (listdata.get(0) != null) {
						returnValuemap.setError(listdata.get(0));
						setDefaultValue();
						return false;
					} else {
						//内存
						returnValuemap.put(AgentMemoryMessage.getPERCENTFULL(),
								listdata.get(1));
						// Slot 1 is percent used, 2 free MB and 3 total MB; the virtual entries
						// below take slots 7, 5 and 4, and slot 6 (swap used) is not stored.
						returnValuemap.put(AgentMemoryMessage.getFREESPACE(),
								listdata.get(2));
						returnValuemap.put(AgentMemoryMessage.getTOTAL(),
								listdata.get(3));
						//虚拟内存
						returnValuemap.put(AgentMemoryMessage.getVIRTUALPERCENTFULL(),
								listdata.get(7));
						returnValuemap.put(AgentMemoryMessage.getVIRTUALFREESPACE(),
								listdata.get(5));
						returnValuemap.put(AgentMemoryMessage.getVIRTUALTOTAL(),
								listdata.get(4));
					}
            		if (returnValuemap.size() != 0) {
						return true;
					} else {
						returnValuemap.setError("no data response");
						setDefaultValue();
						return false;
					}
                		
                }
                returnValuemap.setError("no data response");
				setDefaultValue();
				return false;	
            			
            }
        }
        
        catch (Exception e)
        {
            // An exception in either call, from sending or from parsing, is reported by its
            // message, and the six keys are still initialised.
            returnValuemap.setError(e.getMessage());
            setDefaultValue();
            return false;
        }
    }
    
	/**
	 * Initialises the same six keys the success path fills, so an error result carries the same
	 * items.
	 */
	private void setDefaultValue() {

		returnValuemap.initItemsKey(new String[] { AgentMemoryMessage
				.getPERCENTFULL() });
		returnValuemap.initItemsKey(new String[] { AgentMemoryMessage
				.getFREESPACE() });
		returnValuemap.initItemsKey(new String[] { AgentMemoryMessage
				.getTOTAL() });
		returnValuemap.initItemsKey(new String[] { AgentMemoryMessage
				.getVIRTUALPERCENTFULL() });
		returnValuemap.initItemsKey(new String[] { AgentMemoryMessage
				.getVIRTUALFREESPACE() });
		returnValuemap.initItemsKey(new String[] { AgentMemoryMessage
				.getVIRTUALTOTAL() });
	}
    
    /**
     * Set by the one-argument constructor, or looked up lazily in update.
     */
    private Equipment equipment;

}
