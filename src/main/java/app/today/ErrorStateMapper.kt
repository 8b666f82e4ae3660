package app.today

internal object ErrorStateMapper : (Throwable) -> CoverageListState {
    override fun invoke(it: Throwable): CoverageListState {
        // The cast assumes only Exception subclasses reach this mapper.
        return CoverageListState.Failure(it as Exception)
    }
}
