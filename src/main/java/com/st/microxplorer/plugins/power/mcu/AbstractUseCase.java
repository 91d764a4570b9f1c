package com.st.microxplorer.plugins.power.mcu;

/**
 * This class represent a use case. A use case is a power category (STOP/RUN/standby/shutdown/sleep ...) and a power value.
 */
public abstract class AbstractUseCase {

	// flag to mark if this mode may be applied on the current context
	protected boolean isAvailable;

	// Power consumption value.
	protected float caseConsumption;

	// case power category (STOP/RUN/standby/shutdown/sleep ...).
	protected String caseCategory;

	// case key.
	protected String caseKey;

	/**
	 * create a use case.
	 * 
	 * @param isAvailable
	 *            availability.
	 * @param caseConsumption
	 *            consumption.
	 * @param caseCategory
	 *            category.
	 */
	protected AbstractUseCase(boolean isAvailable, float caseConsumption, String caseCategory) {
		// Availability, consumption and category are set here; caseKey is never set by this class
		// and stays null.
		super();
		this.isAvailable = isAvailable;
		this.caseConsumption = caseConsumption;
		this.caseCategory = caseCategory;
	}

	/**
	 * set the availibity of the use case.
	 * 
	 * @param isAvailable
	 */
	public final void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	/**
	 * get the availibity of the use case.
	 * 
	 * @return true if the case is available.
	 */
	public final boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * get the consumption of the use case.
	 * 
	 * @return float, consumption of the use case.
	 */
	public final float getCaseConsumption() {
		return caseConsumption;
	}

	/**
	 * get the category of the case.
	 * 
	 * @return category name.
	 */
	public final String getCaseCategory() {
		return caseCategory;
	}

	/**
	 * Set the category.
	 * 
	 * @param category
	 */
	public final void setCategory(String category) {
		// Setter named setCategory, while the getter is getCaseCategory; both use the same field.
		caseCategory = category;
	}

}
