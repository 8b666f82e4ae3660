package app.domain.repository

/**
 * Local store of media outlets (the media_outlet table of ReportDatabase).
 */
interface MediaRepository
