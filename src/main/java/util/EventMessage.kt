package util

/** An EventBus message; action "showVideos" asks the player screen for its chapter list. */
class EventMessage(val action: String)
