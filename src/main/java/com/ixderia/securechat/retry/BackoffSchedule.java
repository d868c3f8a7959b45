/*
 * Produces a sequence of retry delays in stages, where each step supplies one delay for a set
 * number of attempts. The Builder gives each step a cumulative attempt limit. nextDelay compares
 * the running counter against that limit to move the step index forward, and it stops counting
 * once the builder's total is passed. reset rewinds the schedule to its first step, so the same
 * schedule can be reused.
 */
package com.ixderia.securechat.retry;

import java.util.ArrayList;
import java.util.List;

public class BackoffSchedule {
    private List<Step> steps;
    private int index;
    private long counter;
    private long total;

    private static class Step {
        public static final Step UNLIMITED = new Step(Long.MAX_VALUE / 2, 0);
        final long delay;
        final long counter;

        Step(long delay, long counter) {
            this.delay = delay;
            this.counter = counter;
        }
    }

    public static class Builder {
        private List<Step> steps = new ArrayList<>();
        public long unit = 1;
        private long total;

        public Builder() {
            this(1);
        }

        public Builder(long unit) {
            this.unit = unit <= 0 ? 1 : unit;
        }

        public Builder addStep(long delay, long attempts) {
            total += attempts;
            // Stores the cumulative limit, not the step's own count. With steps of 3 and 2
            // attempts the limits are 3 and 5, so the second step's delay is returned for the
            // fourth and fifth calls, after which isFinished is true.
            steps.add(new Step(delay / unit, total));
            return this;
        }

        public BackoffSchedule build() {
            return new BackoffSchedule(steps, total);
        }
    }

    private BackoffSchedule(List<Step> steps, long total) {
        this.steps = steps;
        this.total = total;
        this.index = 0;
        this.counter = 0L;
    }

    private Step currentStep() {
        // if there are no steps or we are past the last one, return the unlimited one
        if (steps == null || index >= steps.size())
            return Step.UNLIMITED;
        else
            return steps.get(index);
    }

    public boolean isFinished() {
        return counter >= total;
    }

    public long nextDelay() {
        Step step = currentStep();
        if (counter <= total) {
            counter++;
            // once this step's attempts are used up, the next call
            // moves on to the following step.
            if (counter >= step.counter)
                index++;
        }
        return step.delay;
    }

    public long getCounter() {
        return counter;
    }

    public void reset() {
        index = 0;
        counter = 0L;
    }
}
