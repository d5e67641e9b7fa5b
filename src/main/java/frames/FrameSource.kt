package frames

/** An animation whose rendering rate can be lowered below its own frame rate. */
interface FrameSource {
    val animationFps: Int
    var renderingFps: Int
}
