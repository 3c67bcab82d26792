package analytics;

/**
 * The analytics endpoint's reply; only its arrival is used, none of its fields.
 */
class JsonResponse {
}
