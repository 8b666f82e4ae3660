/*
 * Hands out a new TimeSlotGenerator on each get() through one shared factory instance, which works
 * because the generator's constructor takes no arguments.
 */
package app.factory;

public final class TimeSlotGeneratorFactory implements dagger.internal.Factory<TimeSlotGenerator> {

    private static final TimeSlotGeneratorFactory INSTANCE = new TimeSlotGeneratorFactory();

    public static TimeSlotGeneratorFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public TimeSlotGenerator get() {
        return new TimeSlotGenerator();
    }
}
