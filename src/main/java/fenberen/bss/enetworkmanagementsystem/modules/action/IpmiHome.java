package fenberen.bss.enetworkmanagementsystem.modules.action;

import com.brireria.eNetworkManagementSystem.core.service.ModuleService;

public class IpmiHome {

	/**
	 * The ModuleService argument is not kept.
	 */
	public IpmiHome(ModuleService mService) {
	}

	/**
	 * Returns the given action path unchanged.
	 * 
	 * @param path
	 *            for action
	 * @param result
	 *            from probing
	 * @return path
	 */
	public String gotoIpmiHome(String path, String result) {
		// The probing result is ignored.
		return path;
	}
}
