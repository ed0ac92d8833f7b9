// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The outcome of encoding or decoding: either a value, or an error message
 * (optionally with a partial value that was still produced).
 */
public final class DataResult<R> {
    private final R result;
    private final PartialResult<R> error;

    private DataResult(R result, PartialResult<R> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.empty()));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.ofNullable(partialResult)));
    }

    /** The value, or empty if this is an error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(result) : Optional.empty();
    }

    /** The error, or empty if this is a success. */
    public Optional<PartialResult<R>> error() {
        return Optional.ofNullable(error);
    }

    /**
     * The value; on error, reports the message to {@code onError}, then returns the partial value
     * if {@code allowPartial} and there is one, else throws a RuntimeException with the message.
     */
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) {
            return result;
        }
        String message = error.message();
        onError.accept(message);
        if (allowPartial && error.partialResult().isPresent()) {
            return error.partialResult().get();
        }
        throw new RuntimeException(message);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) {
            return success(function.apply(result));
        }
        return new DataResult<>(null, new PartialResult<>(error.message, error.partialResult().map(function)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (error == null) {
            return function.apply(result);
        }
        if (error.partialResult().isEmpty()) {
            return new DataResult<>(null, new PartialResult<>(error.message, Optional.empty()));
        }
        DataResult<T> next = function.apply(error.partialResult().get());
        if (next.error == null) {
            return error(error.message, next.result);
        }
        Supplier<String> first = error.message;
        Supplier<String> second = next.error.message;
        return new DataResult<>(null,
                new PartialResult<>(() -> first.get() + "; " + second.get(), next.error.partialResult()));
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.success[" + result + "]" : "DataResult.error[" + error.message() + "]";
    }

    /** An error message, with the partial value produced despite the error, if any. */
    public static final class PartialResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partialResult;

        private PartialResult(Supplier<String> message, Optional<R> partialResult) {
            this.message = message;
            this.partialResult = partialResult;
        }

        public String message() {
            return message.get();
        }

        public Optional<R> partialResult() {
            return partialResult;
        }

        @Override
        public String toString() {
            return "DataResult.PartialResult[" + message() + "]";
        }
    }
}
