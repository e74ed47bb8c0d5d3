/*
 * Holds the app's user-facing text as one mutable object with a property for each label, message
 * or formatter, grouped by screen area. Nothing is set at construction because every property is
 * lateinit. Whatever builds an instance must assign each property before UI code reads it, or the
 * read throws UninitializedPropertyAccessException. Most entries are plain Strings. Four groups
 * live in nested string types, and two messages are functions from Int to String so a count can be
 * placed inside the text. All properties are var, so an existing instance can be overwritten field
 * by field.
 */
package com.example.pullit.ui

/**
 * There is no constructor argument and no default value, so a freshly created AppStrings is
 * unusable until filled. Reading a field that was skipped fails only at the first access, not when
 * the object is built, so every new property added here must also be assigned wherever instances
 * are populated.
 */
class AppStrings {
    /**
     * Generic action and status words shared across screens; lateinit works here because String is
     * a non-null reference type.
     */
    lateinit var save: String
    lateinit var cancel: String
    lateinit var delete: String
    lateinit var remove: String
    lateinit var create: String
    lateinit var more: String
    lateinit var added: String
    lateinit var general: String
    lateinit var paste: String
    lateinit var processing: String
    lateinit var start: String
    lateinit var pause: String
    lateinit var play: String
    lateinit var back: String
    lateinit var reset: String
    lateinit var selected: String
    lateinit var selectedImage: String
    /**
     * The three time-of-day greetings are separate fields, so the code that reads them picks one.
     */
    lateinit var goodAfternoon: String
    lateinit var goodMorning: String
    lateinit var goodEvening: String
    lateinit var done: String
    lateinit var expand: String
    lateinit var collapse: String

    /**
     * Titles for the main sections of the app.
     */
    lateinit var recipes: String
    lateinit var pullitRecipes: String
    lateinit var spinToPick: String
    lateinit var groceryList: String
    lateinit var weeklyPlan: String

    /**
     * Timer labels. There is no minutes field in this group because the single minutes property
     * further down, under recipe editing, is shared.
     */
    lateinit var setTimer: String
    lateinit var hours: String
    lateinit var seconds: String

    lateinit var searchRecipes: String
    lateinit var searchRecipesOrIngredients: String
    lateinit var searchingRecipes: String
    lateinit var adjustIngredients: String
    lateinit var allRecipes: String
    lateinit var noRecipes: String
    lateinit var noRecipesHint: String
    lateinit var noRecipesFound: String
    lateinit var noRecipesFoundHint: String
    lateinit var noSavedRecipes: String
    lateinit var noSavedRecipesHint: String
    lateinit var generatingRecipe: String
    lateinit var cookbooks: String
    lateinit var viewRecipe: String

    lateinit var noMatchingRecipesHint: String

    lateinit var recipeRoulette: String
    lateinit var tapToSpin: String
    lateinit var spinAgain: String
    /**
     * These three fields, and importErrors below, hold whole nested string objects rather than
     * Strings. Each nested object must itself be assigned, and its own contents filled, before
     * use.
     */
    lateinit var recipeMenu: RecipeMenuStrings
    lateinit var filters: FilterStrings
    lateinit var selection: SelectionStrings

    /**
     * Grocery list labels for the two item states and for the empty and clear actions.
     */
    lateinit var toBuy: String
    lateinit var bought: String
    lateinit var noItemsHint: String
    lateinit var addAnItem: String
    lateinit var clearAll: String

    /**
     * Weekly plan labels for the empty state and for marking recipes already in the plan.
     */
    lateinit var startPlanning: String
    lateinit var startPlanningHint: String
    lateinit var addRecipes: String
    lateinit var inPlan: String

    lateinit var compactRecipeList: String
    lateinit var preparation: String
    lateinit var making: String
    lateinit var servings: String
    /**
     * servings, servingsUnit and serving are three distinct entries, so a caller must choose the
     * right one for its context rather than derive one from another.
     */
    lateinit var servingsUnit: String
    lateinit var serving: String

    lateinit var noMatchingRecipes: String

    lateinit var createRecipe: String
    lateinit var editRecipe: String
    lateinit var writeRecipeManually: String
    lateinit var coverImage: String
    lateinit var changeImage: String
    lateinit var chooseImage: String
    lateinit var basicInfo: String
    lateinit var title: String
    lateinit var image: String
    lateinit var retake: String
    lateinit var add: String
    lateinit var link: String
    lateinit var description: String
    lateinit var cookTime: String
    lateinit var minutes: String
    lateinit var name: String
    lateinit var amount: String
    lateinit var section: String
    /**
     * section and sectionOptional are kept apart so a field label can show whether input is
     * optional without joining text at runtime.
     */
    lateinit var sectionOptional: String
    lateinit var content: String
    lateinit var ingredients: String
    lateinit var steps: String
    lateinit var step: String
    lateinit var addStep: String
    lateinit var moveStepUp: String
    lateinit var moveStepDown: String
    /**
     * Step navigation, reordering and quantity decrease controls used by the recipe editor and
     * cooking views.
     */
    lateinit var previousStep: String
    lateinit var nextStep: String
    lateinit var decrease: String
    lateinit var addIngredient: String
    lateinit var tryAgain: String

    lateinit var calories: String
    lateinit var protein: String
    lateinit var fat: String
    lateinit var carbs: String
    lateinit var kcal: String

    lateinit var personalAssistant: String
    lateinit var aiIngredientRecognition: String
    lateinit var aiIngredientHint: String
    lateinit var photo: String
    lateinit var choosePhoto: String
    lateinit var aiAnalyzing: String
    lateinit var foundIngredients: String
    lateinit var confirmIngredients: String
    lateinit var aiGenerating: String

    lateinit var support: String
    lateinit var importExport: String

    /**
     * Import flow text. Error messages are grouped separately in importErrors rather than listed
     * as individual Strings.
     */
    lateinit var importRecipe: String
    lateinit var pasteLink: String
    lateinit var pasteRecipeText: String
    lateinit var importErrors: ImportErrorStrings
    lateinit var importPrompt: String
    lateinit var importInBackgroundConfirm: String

    lateinit var supportedPlatforms: String
    /**
     * One label for each import source platform shown under supportedPlatforms.
     */
    lateinit var bilibili: String
    lateinit var xiaohongshu: String
    lateinit var douyin: String
    lateinit var xiachufang: String
    lateinit var pinterest: String

    lateinit var whatShouldWeCallYou: String
    lateinit var continueBtn: String
    lateinit var pickDisplayName: String
    lateinit var displayNamePlaceholder: String
    lateinit var emailPlaceholder: String
    lateinit var addTagPlaceholder: String
    /**
     * Onboarding text for the display name prompt and the minimum length hint shown for it.
     */
    lateinit var atLeast2Chars: String

    lateinit var yourRecipeCompanion: String
    lateinit var manageRecipes: String
    lateinit var allCookbooksTitle: String
    lateinit var recipeLabelsTitle: String
    lateinit var matchingCookbooksTitle: String
    lateinit var yourMatchingRecipes: String
    lateinit var matchesFromCollection: String
    /**
     * matchPercent is a plain String, unlike the two Int formatters at the end. Any percentage
     * value therefore has to be combined with it by the code that reads it.
     */
    lateinit var matchPercent: String
    lateinit var generateGroceryList: String
    lateinit var autoCookbookRecommend: String
    lateinit var calendarSync: String
    lateinit var aiRecommend: String

    lateinit var cookbookRecommendTitle: String
    lateinit var cookbookRecommendSubtitle: String

    lateinit var orImportFrom: String
    lateinit var noMatchingCookbooks: String
    lateinit var addCoverPhoto: String
    lateinit var cookbookName: String
    lateinit var createNewCookbook: String
    lateinit var createCookbook: String
    lateinit var newCookbook: String
    lateinit var emptyCookbook: String
    lateinit var addRecipesFromCollection: String
    lateinit var addToCookbook: String
    lateinit var addToCookbookBtn: String
    lateinit var shareCookbook: String
    lateinit var joinSharedCookbook: String
    lateinit var deleteRecipe: String
    /**
     * Warning text paired with destructive actions such as deleteRecipe.
     */
    lateinit var cannotUndo: String
    lateinit var aiRecipeRecommend: String

    lateinit var recipeDetail: String
    lateinit var recipeSource: String
    lateinit var saveToRecipes: String
    lateinit var savedToRecipes: String
    lateinit var addIngredientButton: String
    lateinit var addToMealPlan: String
    lateinit var startCooking: String
    lateinit var shareRecipe: String
    lateinit var shareAsText: String
    lateinit var shareAsTextHint: String
    lateinit var shareSource: String

    lateinit var showNutritionInformation: String
    lateinit var showGreeting: String
    lateinit var autoDetectClipboard: String

    lateinit var displayName: String
    lateinit var signIn: String
    lateinit var signUp: String
    lateinit var signOut: String
    lateinit var account: String
    lateinit var email: String
    lateinit var password: String
    lateinit var forgotPassword: String
    lateinit var resetPasswordTitle: String
    lateinit var sendResetLink: String
    lateinit var resetPasswordMessage: String
    lateinit var checkYourEmail: String
    lateinit var resetSent: String
    lateinit var resetSentMessage: String
    lateinit var backToLogin: String
    lateinit var verificationSent: String
    lateinit var dontHaveAccount: String
    lateinit var alreadyHaveAccount: String
    lateinit var somethingWentWrong: String
    lateinit var signOutMessage: String
    lateinit var signOutConfirm: String
    lateinit var deleteAccount: String
    lateinit var deleteAccountConfirmTitle: String
    lateinit var deleteAccountConfirmMessage: String
    lateinit var deleting: String

    /**
     * One message for each authentication failure kind, plus authErrorUnknown for anything that
     * does not map to a specific case.
     */
    lateinit var authErrorInvalidCredentials: String
    lateinit var authErrorEmailNotConfirmed: String
    lateinit var authErrorUserAlreadyRegistered: String
    lateinit var authErrorWeakPassword: String
    lateinit var authErrorNetwork: String
    lateinit var authErrorInvalidEmail: String
    lateinit var authErrorRateLimited: String
    lateinit var authErrorUnknown: String

    /**
     * Privacy screen text, stored as title and detail pairs for each topic, then the policy link
     * and agree button labels.
     */
    lateinit var privacyTitle: String
    lateinit var privacySubtitle: String
    lateinit var privacyDataSentTitle: String
    lateinit var privacyDataSentDetail: String
    lateinit var privacyThirdPartyTitle: String
    lateinit var privacyThirdPartyDetail: String
    lateinit var privacyLocalStorageTitle: String
    lateinit var privacyLocalStorageDetail: String
    lateinit var privacyDataDeletionTitle: String
    lateinit var privacyDataDeletionDetail: String
    lateinit var privacyEncryptionTitle: String
    lateinit var privacyEncryptionDetail: String
    lateinit var privacyPolicyLink: String
    lateinit var privacyAgreeButton: String
    lateinit var privacyInfo: String

    /**
     * Settings text for theme choice, language, the about section and the update prompt with its
     * download and install permission states.
     */
    lateinit var appearance: String
    lateinit var followSystem: String
    lateinit var lightMode: String
    lateinit var darkMode: String
    lateinit var language: String
    lateinit var aboutPullit: String
    lateinit var version: String
    lateinit var rateUs: String
    lateinit var privacyPolicy: String
    lateinit var updateAvailable: String
    lateinit var updateMessage: String
    lateinit var updateNow: String
    lateinit var updateLater: String
    lateinit var updateDownloading: String
    lateinit var updateDownloadFailed: String
    lateinit var updateInstallPermission: String
    lateinit var updateOpenSettings: String
    lateinit var later: String
    lateinit var feedbackGroup: String

    lateinit var favorites: String
    /**
     * recipeCount is a String rather than an Int formatter, so it cannot insert a number by itself
     * the way exportRecipesSuccess can.
     */
    lateinit var recipeCount: String
    lateinit var noCookbooks: String
    lateinit var noCookbooksHint: String
    lateinit var addSomeRecipes: String
    lateinit var generatingSuggestions: String
    lateinit var aiSuggestions: String
    lateinit var getAiSuggestions: String
    lateinit var newBadge: String
    lateinit var text: String

    lateinit var noItemsYet: String
    lateinit var fromMealPlan: String
    /**
     * Grocery categorizing status, the fallback category name, and confirmation prompts for the
     * two clear actions.
     */
    lateinit var groceryCategorizing: String
    lateinit var groceryOtherCategory: String
    lateinit var groceryFromRecipesLabel: String
    lateinit var groceryMoveToCategory: String
    lateinit var groceryConfirmClearAll: String
    lateinit var groceryConfirmClearBought: String
    lateinit var clearBought: String

    /**
     * Sort order choices for recipe lists, plus the message shown when there is nothing to spin.
     */
    lateinit var byName: String
    lateinit var noRecipesToSpin: String
    lateinit var newestFirst: String
    lateinit var oldestFirst: String
    lateinit var customOrder: String
    lateinit var tapToViewRecipe: String

    lateinit var mealPlan: String
    lateinit var nutrition: String

    /**
     * Toggle labels for filters that hide some kinds of recipes from lists.
     */
    lateinit var filterHideOfficial: String
    lateinit var filterHideShared: String

    lateinit var newPhoto: String
    lateinit var noRecipesToExport: String

    /**
     * Export and import result text. The success messages are functions so the message can include
     * how many recipes were handled.
     */
    lateinit var exportRecipes: String
    /**
     * Called with the number of exported recipes; for example, passing 3 returns whatever text the
     * assigned lambda builds around 3. Being lateinit, it must be assigned a lambda before the
     * first call, just like the String fields.
     */
    lateinit var exportRecipesSuccess: (Int) -> String
    lateinit var importRecipes: String
    /**
     * Same contract as exportRecipesSuccess, but called with the count of recipes brought in by an
     * import.
     */
    lateinit var importRecipesSuccess: (Int) -> String
    lateinit var exportFailed: String
}
