package com.st.microxplorer.plugins.power.mcu.usecaselist;

import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;

import java.util.List;

/**
 * Implementations are picked per series by UseCaseListFactory, so every method here must behave
 * for both the generic list and the H7/MP1 list.
 */
public interface IUseCaseList {
    /**
     * List of all possible use cases to apply from the worse (one with highest consumption) to the best (one with lowest consumption)
     * @param aUcStringArrayList IP parameters
     */
    void makeUseCaseList(List aUcStringArrayList);

    /**
     * List of all possible use cases at specified temperature to apply from the worse (one with highest consumption) to the best (one with lowest consumption)
     * @param aUcStringArrayList IP parameters
     * @param temp temperature set
     */
    void makeUseCaseListAtOneTemperature(List aUcStringArrayList, int temp);

    /**
     * Is list empty
     * @return true if list is empty
     */
    boolean isEmpty();

    /**
     * Is use case valid ?
     * @return true if it is a valid use case
     */
    boolean isValid();

    /**
     * Get current category of observed use case
     * @return current category
     */
    String getCurrentCategory();


    /**
     * Reset the list
     */
    void resetUseCasesList();

    /**
     * Sets the availability of every use case to the given validity.
     */
    void resetUseCasesList(boolean validity);

    /**
     * Print list
     */
    void printValidUseCases();

    /**
     * Get the number of possible use cases
     *
     * @return use cases number
     */
    int getNumberOfAvailableUseCases();

    /**
     * Reset and apply available filters untill the usecase matching the filters are found or untill global filters have been removed
     */
    void resetCurrentUseCase();

    /**
     * Get the list of available value for a particular type
     *
     * @param field field
     * @return list for specified field
     */
    List getAvailableListOf(String field);

    /**
     * Apply a specific filter
     *
     * @param field field
     * @param value new value
     */
    void applyFilter(String field, Object value);

    /**
     * Removes the filter set on one field, the counterpart of applyFilter.
     */
    void resetFilter(String field);

    /**
     * Return current value of a specific field
     *
     * @param field field
     * @return current value of specified field
     */
    Object getCurrentFieldValue(String field);

    /**
     * Reads a use case list from the named file, in the format given by the caller.
     */
    void load(String fileName, int inputFormat);

    void dump(int outputFormat);

    int getNbValidUseCases();

    /**
     * Returns a boolean check on the interpolation points of the list.
     */
    boolean checkInterpolationPoints();

    /**
     * Builds the interpolation ranges held by the list.
     */
    void buildInterpolationRanges();

    String getRangesForInterpolationHtml(String selectedRange);

    /**
     * Returns the configured consumption for the given power step as a float.
     */
    float getConfigConsumption(AbstractPowerStep powerStep);

    int getNumberUseCases();
}
