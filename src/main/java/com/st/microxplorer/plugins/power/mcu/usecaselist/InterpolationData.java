package com.st.microxplorer.plugins.power.mcu.usecaselist;

/*Information required for interpolation data*/
public final class InterpolationData implements Comparable, Cloneable {
    /*Clock source for clock setting 0*/
    private String oscillator;
    /*Range 0 minimum CPU frequency*/
    private int minCpuFreq;
    /*Range 0 maximum CPU frequency*/
    private int maxCpuFreq;
    /*Fixed  0 clock frequency*/
    private int fixedClockFreq;

    /**
     * Constructor
     *
     * @param oscillator clock source
     * @param minCpuFreq minimum CPU0 frequency
     * @param maxCpuFreq maximum CPU0 frequency
     * @param fixedClock fixed clock frequency
     */
    InterpolationData(String oscillator, int minCpuFreq, int maxCpuFreq, int fixedClock) {
        // Only the package can build instances, and only maxCpuFreq can change after construction.
        this.oscillator = oscillator;
        this.minCpuFreq = minCpuFreq;
        this.maxCpuFreq = maxCpuFreq;
        this.fixedClockFreq = fixedClock;
    }

    /**
     * Clone a clock range
     *
     * @return a copy of ClockRange
     */
    @Override
    public InterpolationData clone() {
        InterpolationData cloned;
        // Builds a new instance from the four getter values, so the clone compares equal to this
        // object.
        cloned = new InterpolationData(this.getOscillator(), this.getMinCpuFreq(), this.getMaxCpuFreq(), this.getFixedClockFreq());
        return cloned;
    }

    /**
     * Return minimum CPU freq
     *
     * @return minimum CPU freq
     */
    public int getMinCpuFreq() {
        return minCpuFreq;
    }

    /**
     * Return maximum CPU freq
     *
     * @return maximum CPU freq
     */
    public int getMaxCpuFreq() {
        return maxCpuFreq;
    }

    /**
     * Return clock source
     *
     * @return clock source
     */
    public String getOscillator() {
        return oscillator;
    }

    /**
     * Return fixed clock frequency
     *
     * @return fixed clock
     */
    public int getFixedClockFreq() {
        return fixedClockFreq;
    }

    /**
     * Set maximum CPU freq. Valid only for non fix range.
     */
    void setMaxCpuFreq(int maxCpuFreq) {
        // Changing maxCpuFreq while the object sits in a hash set or sorted collection breaks its
        // place there, because equals and compareTo both read this field.
        this.maxCpuFreq = maxCpuFreq;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "InterpolationData [oscillator = " + oscillator +
                ", minCpuFreq = " + minCpuFreq + ", maxCpuFreq = " + maxCpuFreq + ", fixedClockFreq = " + fixedClockFreq + "]";
    }


    /**
     * Override hascode to have a more simple value
     */
    @Override
    public int hashCode() {
        // Only minCpuFreq is hashed. This keeps the hash consistent with equals, since equal
        // objects have equal minCpuFreq, but ranges that share a minimum all fall into one bucket.
        return (minCpuFreq);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InterpolationData other = (InterpolationData) obj;
        if (this.fixedClockFreq != other.fixedClockFreq)
            return false;
        if (this.maxCpuFreq != other.maxCpuFreq)
            return false;
        if (this.minCpuFreq != other.minCpuFreq)
            return false;
        if (this.oscillator == null) {
            if (other.oscillator != null)
                return false;
        } else if (!this.oscillator.equals(other.oscillator))
            return false;
        return true;
    }


    /**
     * Compare 2 clock ranges
     *
     * @return -1 if range2 > current range, 0 if equal, 1 if range2 < current range
     */
    @Override
    public int compareTo(Object range) {
        // Orders by minCpuFreq and then by maxCpuFreq, ignoring oscillator and fixedClockFreq. For
        // example, (10,20) sorts before (10,30), which sorts before (12,15). Two objects can
        // compare as 0 and still not be equal, so a sorted set keeps only one of them. A
        // non-InterpolationData argument throws ClassCastException.
        if (this.getMinCpuFreq() < ((InterpolationData) range).getMinCpuFreq()) {
            return -1;
        } else {
            if (this.getMinCpuFreq() == ((InterpolationData) range).getMinCpuFreq()) {
                if (this.getMaxCpuFreq() < ((InterpolationData) range).getMaxCpuFreq()) {
                    return -1;
                } else {
                    if (this.getMaxCpuFreq() == ((InterpolationData) range).getMaxCpuFreq()) {
                        return 0;
                    } else {
                        return +1;
                    }
                }


            } else {
                return +1;
            }
        }
    }

}
