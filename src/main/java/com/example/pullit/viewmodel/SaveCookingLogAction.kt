/*
 * Stores one cooking log through the view model's cooking log DAO.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.CookingLog

/**
 * Saves a cooking log.
 */
suspend fun saveCookingLogAction(viewModel: RecipeDetailViewModel, log: CookingLog) {
    // Runs on the caller's dispatcher, with no switch to the IO dispatcher.
    viewModel.cookingLogDao.upsert(log)
}
