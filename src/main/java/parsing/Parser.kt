package parsing

/** Turns an input (a response body) into a value; DynamicGatlingApiRepository.listingAsV1Observable applies it. */
interface Parser<in I, out O> {
    fun parse(input: I): O
}
