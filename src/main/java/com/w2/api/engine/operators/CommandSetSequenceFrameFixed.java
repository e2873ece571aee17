package com.w2.api.engine.operators;

/** An internal representation of a CommandSetSequenceFrame, with all duration values calculated. */
public class CommandSetSequenceFrameFixed
{
	/** The settings for this frame  */
	private final CommandSetSequenceFrame frame;

	/** This frame's starting time, relative to the other frames */
	private final double startSecond;

	/**
	 * The start is fixed here; changing an earlier frame's duration later does not shift it.
	 */
	public CommandSetSequenceFrameFixed(CommandSetSequenceFrame frame, CommandSetSequence commandSetSequence) {
		this.frame = frame;
		if (commandSetSequence.size() > 0)
			this.startSecond = commandSetSequence.getDurationSeconds();
		else this.startSecond = 0;
	}

	/**
	 * A start of 0.5 s plus a duration of 0.25 s gives a finish of 0.75 s.
	 */
	public double getFinishSecond() {
		return this.getStartSecond() + this.frame.getDurationSeconds();
	}

	public CommandSetSequenceFrame getFrame() {
		return this.frame;
	}

	public double getStartSecond() {
		return this.startSecond;
	}
}
