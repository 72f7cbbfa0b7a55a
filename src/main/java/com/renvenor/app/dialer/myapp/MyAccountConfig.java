package com.renvenor.app.dialer.myapp;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.ContainerNode;

/**
 * An account config with its buddy configs, as MyApp saves them to and loads them from
 * pjsua2.json: one "Account" container per account holding a "buddies" array.
 */
class MyAccountConfig {
	public AccountConfig accCfg = new AccountConfig();
	public ArrayList<BuddyConfig> buddyCfgs = new ArrayList<BuddyConfig>();

	public void readObject(ContainerNode node) {
		try {
			ContainerNode accNode = node.readContainer("Account");
			accCfg.readObject(accNode);
			ContainerNode buddiesNode = accNode.readArray("buddies");
			buddyCfgs.clear();
			while (buddiesNode.hasUnread()) {
				BuddyConfig budCfg = new BuddyConfig();
				budCfg.readObject(buddiesNode);
				buddyCfgs.add(budCfg);
			}
		} catch (Exception e) {
		}
	}

	public void writeObject(ContainerNode node) {
		try {
			ContainerNode accNode = node.writeNewContainer("Account");
			accCfg.writeObject(accNode);
			ContainerNode buddiesNode = accNode.writeNewArray("buddies");
			for (int j = 0; j < buddyCfgs.size(); j++) {
				buddyCfgs.get(j).writeObject(buddiesNode);
			}
		} catch (Exception e) {
		}
	}
}
