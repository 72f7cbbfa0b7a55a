package com.renvenor.app.settings;

/**
 * NotificationModel class to save notification Status.
 */
public class NotificationModel {

	/**
	 * On/off flags for the general, important and support notification categories.
	 * NotificationFragment builds a new instance from the switch states on each change instead of
	 * calling the setters.
	 */
	private boolean general ,important,support;

	/**
	 * Constructor.
	 * @param general
	 * @param important
	 * @param support
	 */
	public NotificationModel(boolean general, boolean important,boolean support){
		this.general = general;
		this.important = important;
		this.support = support;
	}
	/**
	 * @return the general
	 */
	public boolean isGeneral() {
		return general;
	}
	/**
	 * @return the important
	 */
	public boolean isImportant() {
		return important;
	}

	/**
	 * @return the support
	 */
	public boolean isSupport() {
		return support;
	}
	/**
	 * @param general the general to set
	 */
	public void setGeneral(boolean general) {
		this.general = general;
	}
	/**
	 * @param important the important to set
	 */
	public void setImportant(boolean important) {
		this.important = important;
	}

	/**
	 * @param support the support to set
	 */
	public void setSupport(boolean support) {
		this.support = support;
	}

}
