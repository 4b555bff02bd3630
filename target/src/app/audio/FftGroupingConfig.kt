package app.audio

/**
 * Configuration for grouping FFT frequency bins.
 */
data class FftGroupingConfig(
    val aggregationMode: String,
    val frequencyGroups: Int,
    val skipHighFrequencyGroups: Int,
) {
    /**
     * Uses all three fields, so equal configs always hash equal.
     */
    override fun hashCode(): Int =
        (frequencyGroups.hashCode() * 31 + skipHighFrequencyGroups.hashCode()) * 31 + aggregationMode.hashCode()

    override fun toString(): String =
        "FftGroupingConfig(frequencyGroups=$frequencyGroups, skipHighFrequencyGroups=$skipHighFrequencyGroups, aggregationMode=$aggregationMode)"
}
