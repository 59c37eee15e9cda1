package com.zalbezo.gp.forgetpwd.presenter

import com.zalbezo.gp.repository.EyouRepository

/**
 * Makes the repository for lazy(RepositoryFactory).
 */
object RepositoryFactory : () -> EyouRepository {
    override fun invoke(): EyouRepository = EyouRepository.instance
}
