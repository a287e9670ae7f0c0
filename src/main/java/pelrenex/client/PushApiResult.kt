package pelrenex.client

enum class PushApiResult {
    SUCCESS, ERROR
}
