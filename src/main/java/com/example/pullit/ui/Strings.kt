/*
 * Holds every piece of user-facing text the app shows, in English, Simplified Chinese and
 * Traditional Chinese, and hands the active set to Compose code through a composition local. Each
 * language is one AppStrings instance built with apply, which assigns its mutable properties one
 * by one. Some groups sit in nested holders built with named arguments: filters, recipeMenu,
 * selection and importErrors. Text that needs a number inside it is stored as a lambda that takes
 * the count. Code reading LocalStrings gets EnglishStrings unless a provider higher in the tree
 * supplies another of the three sets.
 */
package com.example.pullit.ui

import androidx.compose.runtime.compositionLocalOf

/**
 * The default lambda runs only when a composable reads LocalStrings with no provider above it. By
 * then the file's top-level values are initialised, so EnglishStrings is not read before it
 * exists, even though it is declared further down. Because this is compositionLocalOf and not the
 * static variant, providing a different AppStrings recomposes only the composables that read it.
 */
val LocalStrings = compositionLocalOf { EnglishStrings }

/**
 * Values are assigned inside apply rather than passed to a constructor. A key left out of one
 * language block still compiles, and that language then shows whatever AppStrings() starts with
 * for that key. These top-level objects are created once and shared by every reader. Any later
 * assignment to one of their properties changes the text everywhere it is shown.
 */
val EnglishStrings = AppStrings().apply {
    cancel = "Cancel"
    delete = "Delete"
    remove = "Remove"
    create = "Create"
    save = "Save"
    back = "Back"
    add = "Add"
    done = "Done"
    // The three dots are plain ASCII periods here. Some later keys, such as groceryCategorizing
    // and updateDownloading, use the single ellipsis character instead.
    processing = "Processing..."
    tryAgain = "Try Again"

    // The thresholds live only in the label text, for example 15, 30 and 60 minutes and 300, 500
    // and 800 kcal. This file holds no numbers that filtering could use, so a changed cut-off
    // means editing the matching label in all three language blocks by hand.
    filters = FilterStrings(
        any = "Any",
        under15 = "Under 15 min",
        under30 = "Under 30 min",
        under1h = "Under 1 hour",
        over1h = "Over 1 hour",
        under300 = "Under 300 kcal",
        under500 = "Under 500 kcal",
        under800 = "Under 800 kcal",
        over800 = "Over 800 kcal",
        cookTime = "Cook Time",
        calories = "Calories",
        tags = "Tags",
        sort = "Sort",
        clearAll = "Clear All",
    )

    // Three separate greetings are kept, one per part of the day. Nothing here decides which one
    // is shown.
    goodMorning = "Good morning"
    goodAfternoon = "Good afternoon"
    goodEvening = "Good evening"

    // These four are short names that fit side by side in the app's top-level navigation. Long
    // translations may not fit in the same space.
    allRecipes = "All Recipes"
    cookbooks = "Cookbooks"
    mealPlan = "Meal Plan"
    more = "More"

    // There are two search hints. The shorter one only names recipes; the longer one also invites
    // the user to type ingredients.
    searchRecipes = "Search recipes..."
    searchRecipesOrIngredients = "Search recipes or enter ingredients"
    searchingRecipes = "Searching your recipes..."
    noMatchingRecipes = "No matching recipes"
    noMatchingRecipesHint = "Adjust the ingredients or import more recipes and try again"
    adjustIngredients = "Adjust ingredients"
    // There are four sort-order labels. filters.sort names the control they belong to.
    newestFirst = "Newest first"
    oldestFirst = "Oldest first"
    byName = "By name"
    customOrder = "Custom order"
    filterHideShared = "Hide shared"
    filterHideOfficial = "Hide official"
    // This holds only the word, with no count. The selection holder's lambdas are the keys that
    // place the number inside a full phrase.
    selected = "selected"
    addToCookbook = "Add to Cookbook"
    noSavedRecipes = "No saved recipes"
    noSavedRecipesHint = "Tap the heart to save recipes you like"
    noRecipesFound = "No recipes found"
    noRecipesFoundHint = "Try other keywords"
    noRecipes = "No recipes yet"
    noRecipesHint = "Tap + to import your first recipe"
    generatingRecipe = "Generating recipe..."
    tapToViewRecipe = "Tap to view recipe"

    noCookbooks = "No cookbooks yet"
    noCookbooksHint = "Create cookbooks to organize your recipes"
    createCookbook = "Create Cookbook"
    newCookbook = "New Cookbook"
    cookbookName = "Cookbook name"
    emptyCookbook = "Empty Cookbook"
    addRecipesFromCollection = "Add recipes from your collection"
    manageRecipes = "Manage Recipes"
    // This is just the noun that follows a number, such as "12 recipes". The count is supplied
    // elsewhere, and it is always written before this text.
    recipeCount = "recipes"

    deleteRecipe = "Delete recipe?"
    cannotUndo = "This cannot be undone."
    ingredients = "Ingredients"
    steps = "Steps"
    servings = "Servings"
    addToCookbookBtn = "Add to Cookbook"
    shareCookbook = "Share Cookbook"
    joinSharedCookbook = "Join shared cookbook"
    addToMealPlan = "Add to Meal Plan"
    added = "Added"
    startCooking = "Start Cooking"
    shareRecipe = "Share Recipe"
    shareAsText = "Share as Text"
    shareAsTextHint = "Copy recipe text content"
    // These are the actions in the recipe menu, grouped in one holder. Its fields are named at the
    // call site, so their order does not matter.
    recipeMenu = RecipeMenuStrings(
        shareImage = "Share as Image",
        shareImageHint = "Generate recipe card image",
        openSource = "Open Source URL",
        regenerate = "Regenerate",
        shareLink = "Share Link",
        generatePoster = "Generate Poster",
    )
    // selectedCount and deleteRecipesConfirm are functions of the count rather than fixed strings,
    // so each language can put the number where its grammar needs it. With a count of 3, the
    // English lambda gives "3 selected" and the Simplified Chinese one gives "已选择 3 项", with the
    // number in the middle. The remaining fields are plain labels.
    selection = SelectionStrings(
        selectedCount = { "$it selected" },
        deleteRecipesConfirm = { "Delete $it recipes? This cannot be undone." },
        deleteSelected = "Delete selected",
        exitSelection = "Exit selection mode",
        undo = "Undo",
    )

    pullitRecipes = "Pullit Recipes"
    personalAssistant = "Your personal recipe assistant"
    recipes = "Recipes"
    favorites = "Favorites"
    general = "General"
    language = "Language"
    followSystem = "Follow System"
    appearance = "Appearance"
    lightMode = "Light Mode"
    darkMode = "Dark Mode"
    autoDetectClipboard = "Auto-detect Clipboard"
    autoCookbookRecommend = "Auto-recommend Cookbook"
    calendarSync = "Sync Meal Plan to Calendar"
    showGreeting = "Show Home Greeting"
    compactRecipeList = "Compact Recipe List"
    showNutritionInformation = "Show Nutrition Information"
    content = "Content"
    importExport = "Import / Export"
    exportRecipes = "Export recipes"
    importRecipes = "Import recipes"
    noRecipesToExport = "No recipes to export"
    exportFailed = "Export failed"
    // Both export and import results are lambdas taking the number of recipes. A count of 5 yields
    // "Exported 5 recipes". The wording stays plural even for a count of 1.
    exportRecipesSuccess = { "Exported $it recipes" }
    importRecipesSuccess = { "Imported $it recipes" }
    support = "Support"
    privacyInfo = "Privacy Info"
    privacyPolicy = "Privacy Policy"
    feedbackGroup = "Feedback Group"
    rateUs = "Rate Us"
    aboutPullit = "About Pullit"
    account = "Account"
    email = "Email"
    displayName = "Display Name"
    signOut = "Sign Out"
    signOutConfirm = "Sign Out?"
    signOutMessage = "You can sign back in anytime."
    // The version is a literal that is repeated word for word in each language block. A version
    // change needs all three edited; nothing here reads it from the build.
    version = "Pullit Recipes v1.3.7"

    importRecipe = "Import Recipe"
    supportedPlatforms = "Supported Platforms"
    // Platform names stay in their English spelling in this block. The Chinese blocks give native
    // names for some of them, so these keys are translated per language rather than shared.
    xiaohongshu = "Xiaohongshu"
    douyin = "Douyin"
    xiachufang = "Xiachufang"
    pinterest = "Pinterest"
    bilibili = "Bilibili"
    recipeSource = "Recipe"
    newBadge = "NEW"
    shareSource = "Source"
    pasteLink = "Paste link or share text here..."
    paste = "Paste"
    orImportFrom = "Or Import From"
    photo = "Photo"
    text = "Text"
    link = "Link"
    image = "Image"
    pasteRecipeText = "Paste recipe text here..."
    changeImage = "Change Image"
    chooseImage = "Choose Image"
    selectedImage = "Selected image"
    // These are the titles, messages and retry actions for a failed import. There is one message
    // per failure kind: network, timeout, not a recipe, daily limit and unknown. pasteText and
    // uploadPhoto label the fallback ways to import. genericTitle and importFailed hold the same
    // text but are separate keys, so changing one leaves the other alone.
    importErrors = ImportErrorStrings(
        genericTitle = "Import failed",
        notRecipeTitle = "Doesn't look like a recipe",
        notRecipeMessage = "The content at this link isn't a recipe. Try pasting the text directly or uploading a photo instead.",
        networkMessage = "Connection failed. Please check your internet and try again.",
        timeoutMessage = "This is taking too long. Please try again.",
        unknownMessage = "Something went wrong. Please try again.",
        limitTitle = "Daily limit reached",
        limitMessage = "You've used today's import allowance. Please try again tomorrow.",
        pasteText = "Paste Text",
        uploadPhoto = "Upload Photo",
        importFailed = "Import failed",
    )
    // This is the question asked before importing a link. importInBackgroundConfirm is the confirm
    // choice that goes with it.
    importPrompt = "Import a recipe from this link?"
    importInBackgroundConfirm = "Import in Background"

    weeklyPlan = "Weekly Plan"
    groceryList = "Grocery List"
    startPlanning = "Start Planning"
    startPlanningHint = "Add recipes to plan your meals for the week"
    addRecipes = "Add Recipes"
    generateGroceryList = "Generate Grocery List"
    clearAll = "Clear All"
    inPlan = "In plan"
    // English has a singular (serving) and a plural (servingsUnit). Simplified Chinese assigns the
    // same word to both, so choosing between the two keys makes no visible difference in that
    // language.
    serving = "serving"
    servingsUnit = "servings"

    aiRecommend = "AI Recommend"
    aiIngredientRecognition = "AI Ingredient Recognition"
    aiIngredientHint = "Take a photo of your ingredients and we'll suggest recipes you can make"
    choosePhoto = "Choose Photo"
    aiAnalyzing = "AI Analyzing..."
    foundIngredients = "Found Ingredients"
    addIngredient = "Add ingredient..."
    getAiSuggestions = "Get AI Suggestions"
    newPhoto = "New Photo"
    yourMatchingRecipes = "Your Matching Recipes"
    aiSuggestions = "AI Suggestions"
    generatingSuggestions = "Generating suggestions..."
    somethingWentWrong = "Something went wrong"
    confirmIngredients = "Confirm & Get Suggestions"
    retake = "Retake"
    aiGenerating = "Generating recipes..."
    aiRecipeRecommend = "AI Recipe Recommendations"
    matchesFromCollection = "Matches from Collection"
    // This holds only the word, with no percent sign or number. Both come from wherever the match
    // score is shown.
    matchPercent = "match"

    editRecipe = "Edit Recipe"
    createRecipe = "Create Recipe"
    writeRecipeManually = "Write recipe manually"
    coverImage = "Cover Image"
    addCoverPhoto = "Add Cover Photo"
    basicInfo = "Basic Info"
    title = "Title"
    description = "Description"
    cookTime = "Cook Time"
    nutrition = "Nutrition"
    collapse = "Collapse"
    expand = "Expand"
    calories = "Calories"
    protein = "Protein"
    fat = "Fat"
    carbs = "Carbs"
    name = "Name"
    amount = "Amount"
    // The leading plus sign is part of the text itself in every language. Removing it here also
    // removes it from the label.
    section = "+ Section"
    sectionOptional = "Section (optional)"
    addIngredientButton = "Add Ingredient"
    addStep = "Add Step"
    moveStepUp = "Move step up"
    moveStepDown = "Move step down"
    previousStep = "Previous step"
    nextStep = "Next step"
    decrease = "Decrease"

    recipeRoulette = "Recipe Roulette"
    noRecipesToSpin = "No recipes to spin"
    addSomeRecipes = "Add some recipes first!"
    viewRecipe = "View Recipe"
    spinAgain = "Spin Again"
    tapToSpin = "Tap to Spin"
    spinToPick = "Spin to pick!"

    setTimer = "Set Timer"
    // The unit keys mix short forms ("min", "hr") with a full word ("Seconds"). The Chinese blocks
    // use full words for all three.
    minutes = "min"
    hours = "hr"
    seconds = "Seconds"
    start = "Start"
    pause = "Pause"
    play = "Play"
    reset = "Reset"
    preparation = "Preparation"
    making = "Making"

    yourRecipeCompanion = "Your recipe companion"
    // This is the same example address in all three blocks. It is only a placeholder and is never
    // used as real data.
    emailPlaceholder = "you@example.com"
    password = "Password"
    signUp = "Sign Up"
    signIn = "Sign In"
    alreadyHaveAccount = "Already have an account? Sign In"
    dontHaveAccount = "Don't have an account? Sign Up"
    forgotPassword = "Forgot Password?"
    resetPasswordTitle = "Reset Password"
    resetPasswordMessage = "Enter your email to receive a reset link"
    resetSent = "Reset Link Sent"
    resetSentMessage = "Check your email for a password reset link"
    sendResetLink = "Send Reset Link"
    deleteAccount = "Delete Account"
    deleteAccountConfirmTitle = "Delete Account?"
    deleteAccountConfirmMessage = "This will permanently delete your account and all data. This cannot be undone."
    deleting = "Deleting..."
    checkYourEmail = "Check Your Email"
    verificationSent = "We've sent a verification link to your email. Please verify to continue."
    backToLogin = "Back to Login"
    // There is one message per sign-in failure kind, plus authErrorUnknown as the catch-all. Its
    // text matches importErrors.unknownMessage, but the two are separate keys.
    authErrorInvalidCredentials = "Incorrect email or password. Please try again."
    authErrorUserAlreadyRegistered = "This email is already registered. Try signing in instead."
    authErrorEmailNotConfirmed = "Please verify your email before signing in."
    authErrorInvalidEmail = "Please enter a valid email address."
    // The six-character minimum appears only in this text. Nothing in this file checks password
    // length, so a different rule needs this message updated in all three blocks.
    authErrorWeakPassword = "Password must be at least 6 characters."
    authErrorRateLimited = "Too many attempts. Please wait a moment and try again."
    authErrorNetwork = "Unable to connect. Please check your internet connection."
    authErrorUnknown = "Something went wrong. Please try again."
    whatShouldWeCallYou = "What should we call you?"
    // The embedded \n forces a line break, so the text always shows on two lines wherever the
    // widget allows it.
    pickDisplayName = "Pick a display name for your profile.\nYou can change it later."
    displayNamePlaceholder = "Display name"
    // The two-character minimum for display names appears only as text here. It must be kept in
    // line with whatever validation applies the rule.
    atLeast2Chars = "At least 2 characters"
    continueBtn = "Continue"

    addAnItem = "Add an item..."
    noItemsYet = "No items yet"
    noItemsHint = "Add items or generate from your meal plan"
    toBuy = "To Buy"
    bought = "Bought"
    clearBought = "Clear Bought"
    fromMealPlan = "From meal plan"

    // This is the label for grocery items that fall in no other category. It is a display string
    // only; no category logic lives here.
    groceryOtherCategory = "Other"
    groceryMoveToCategory = "Move to category"
    groceryCategorizing = "Sorting ingredients…"
    groceryConfirmClearBought = "Clear all bought items?"
    groceryConfirmClearAll = "Clear the entire grocery list?"
    groceryFromRecipesLabel = "From recipes"

    recipeDetail = "Recipe Detail"
    savedToRecipes = "Saved to Recipes"
    saveToRecipes = "Save to Recipes"
    kcal = "kcal"
    step = "Step"

    privacyTitle = "Data & Privacy"
    privacySubtitle = "Here's how Pullit handles your data when you use AI-powered features"
    privacyLocalStorageTitle = "Local Storage"
    // The privacy screen text describes how data is stored, sent and deleted in plain prose.
    // Nothing in this file carries out or checks what it describes.
    privacyLocalStorageDetail = "Your recipes, cookbooks, meal plans, and images are stored on your device and, when you are signed in, synced through Supabase for cross-device access."
    privacyDataSentTitle = "Data Sent for AI Features"
    privacyDataSentDetail = "When you import via link, recognize ingredients by photo, or use AI recommendations, the relevant data (links or images) is sent to our server for processing."
    privacyThirdPartyTitle = "Third-Party AI Services"
    privacyThirdPartyDetail = "Our server uses Groq (groq.com) and OpenRouter (openrouter.ai) to process your data for recipe generation and ingredient recognition."
    privacyDataDeletionTitle = "Immediate Deletion"
    privacyDataDeletionDetail = "Temporary AI processing files are deleted after processing. Synced account and recipe data remains until you delete it or delete your account."
    privacyEncryptionTitle = "Encrypted Transmission"
    privacyEncryptionDetail = "All data is transmitted via HTTPS encryption between your device and our servers."
    privacyPolicyLink = "View Full Privacy Policy"
    privacyAgreeButton = "Agree & Continue"

    cookbookRecommendTitle = "Organize Recipe"
    cookbookRecommendSubtitle = "Add tags and select a cookbook"
    recipeLabelsTitle = "Recipe Labels"
    addTagPlaceholder = "Add tag..."
    matchingCookbooksTitle = "Matching Cookbooks"
    allCookbooksTitle = "All Cookbooks"
    noMatchingCookbooks = "No matching cookbooks found"
    createNewCookbook = "Create New Cookbook"

    // These are the texts for the in-app update flow: the offer, the download in progress, the
    // failure, and the request for install permission with a button that opens settings.
    updateAvailable = "Update Available"
    updateMessage = "A new version is available. Download and install it directly from the app."
    updateNow = "Update Now"
    updateLater = "Later"
    updateDownloading = "Downloading update…"
    updateDownloadFailed = "The update could not be downloaded. Check your connection and try again."
    updateInstallPermission = "Allow Pullit to install this update in Android settings, then return to the app."
    updateOpenSettings = "Open Settings"
    // later holds the same text as updateLater but is a separate key. Editing one does not change
    // the other, and callers may use either.
    later = "Later"
}

/**
 * This block mirrors EnglishStrings section by section, in the same order. A key left out here
 * compiles and falls back to whatever AppStrings() holds.
 */
val ChineseStrings = AppStrings().apply {
    cancel = "取消"
    delete = "删除"
    remove = "移除"
    create = "创建"
    save = "保存"
    back = "返回"
    add = "添加"
    done = "完成"
    processing = "处理中..."
    tryAgain = "重试"

    filters = FilterStrings(
        any = "不限",
        under15 = "15分钟以内",
        under30 = "30分钟以内",
        under1h = "1小时以内",
        over1h = "1小时以上",
        under300 = "300千卡以下",
        under500 = "500千卡以下",
        under800 = "800千卡以下",
        over800 = "800千卡以上",
        cookTime = "烹饪时间",
        calories = "热量",
        tags = "标签",
        sort = "排序",
        clearAll = "清除全部",
    )

    goodMorning = "早上好"
    goodAfternoon = "下午好"
    goodEvening = "晚上好"

    allRecipes = "所有食谱"
    cookbooks = "食谱集"
    mealPlan = "膳食计划"
    more = "更多"

    searchRecipes = "搜索食谱..."
    searchRecipesOrIngredients = "搜索菜谱或输入食材"
    searchingRecipes = "正在匹配你的菜谱..."
    noMatchingRecipes = "没有找到匹配菜谱"
    noMatchingRecipesHint = "调整食材，或导入更多菜谱后再试"
    adjustIngredients = "调整食材"
    newestFirst = "最新优先"
    oldestFirst = "最旧优先"
    byName = "按名称"
    customOrder = "自定义排序"
    filterHideShared = "隐藏共享"
    filterHideOfficial = "隐藏官方"
    // In Chinese this word comes before the number, which is why the count phrases use the
    // selection lambdas rather than joining this word and a number.
    selected = "已选择"
    addToCookbook = "加入食谱集"
    noSavedRecipes = "还没有收藏的食谱"
    noSavedRecipesHint = "点击爱心收藏你喜欢的食谱"
    noRecipesFound = "没有找到相关食谱"
    noRecipesFoundHint = "试试其他关键词"
    noRecipes = "还没有食谱"
    noRecipesHint = "点击 + 导入你的第一个食谱"
    generatingRecipe = "正在生成食谱..."
    tapToViewRecipe = "点击查看食谱"

    noCookbooks = "还没有食谱集"
    noCookbooksHint = "创建食谱集来整理你的食谱"
    createCookbook = "创建食谱集"
    newCookbook = "新建食谱集"
    cookbookName = "食谱集名称"
    emptyCookbook = "空的食谱集"
    addRecipesFromCollection = "从你的食谱中添加"
    manageRecipes = "管理食谱"
    // The text starts with the measure word 个, so it reads right when placed straight after a
    // number with no space.
    recipeCount = "个食谱"

    deleteRecipe = "删除食谱？"
    cannotUndo = "此操作无法撤销。"
    ingredients = "食材"
    steps = "步骤"
    servings = "份量"
    addToCookbookBtn = "加入食谱集"
    shareCookbook = "分享食谱集"
    joinSharedCookbook = "加入共享食谱书"
    addToMealPlan = "加入膳食计划"
    added = "已添加"
    startCooking = "开始烹饪"
    shareRecipe = "分享食谱"
    shareAsText = "以文字分享"
    shareAsTextHint = "复制食谱文字内容"
    recipeMenu = RecipeMenuStrings(
        shareImage = "以图片分享",
        shareImageHint = "生成食谱卡片图片",
        openSource = "打开来源链接",
        regenerate = "重新生成",
        shareLink = "分享链接",
        generatePoster = "生成海报",
    )
    // The lambdas put the count inside the phrase, between its words. With 4, deleteRecipesConfirm
    // gives "确定删除 4 个食谱？此操作无法撤销。".
    selection = SelectionStrings(
        selectedCount = { "已选择 $it 项" },
        deleteRecipesConfirm = { "确定删除 $it 个食谱？此操作无法撤销。" },
        deleteSelected = "删除所选",
        exitSelection = "退出多选模式",
        undo = "撤销",
    )

    // The app name stays untranslated in every block.
    pullitRecipes = "Pullit Recipes"
    personalAssistant = "你的私人食谱助手"
    recipes = "食谱"
    favorites = "收藏"
    general = "通用"
    language = "语言"
    followSystem = "跟随系统"
    appearance = "外观"
    lightMode = "浅色模式"
    darkMode = "深色模式"
    autoDetectClipboard = "自动检测剪贴板"
    autoCookbookRecommend = "自动推荐食谱集"
    calendarSync = "膳食计划同步到日历"
    showGreeting = "显示主页问候语"
    compactRecipeList = "紧凑食谱列表"
    showNutritionInformation = "显示营养信息"
    content = "内容"
    importExport = "导入 / 导出"
    exportRecipes = "导出食谱"
    importRecipes = "导入食谱"
    noRecipesToExport = "没有可导出的食谱"
    exportFailed = "导出失败"
    // Here the count sits in the middle of the phrase. With 7 this gives "已导出 7 个食谱".
    exportRecipesSuccess = { "已导出 $it 个食谱" }
    importRecipesSuccess = { "已导入 $it 个食谱" }
    support = "支持"
    privacyInfo = "隐私信息"
    privacyPolicy = "隐私政策"
    feedbackGroup = "反馈群组"
    rateUs = "给我们评分"
    aboutPullit = "关于 Pullit"
    account = "账户"
    email = "邮箱"
    displayName = "显示名称"
    signOut = "退出登录"
    signOutConfirm = "退出登录？"
    signOutMessage = "你可以随时重新登录。"
    // This is the same version literal as in EnglishStrings. It must be changed together with the
    // other two blocks.
    version = "Pullit Recipes v1.3.7"

    importRecipe = "导入食谱"
    supportedPlatforms = "支持的平台"
    xiaohongshu = "小红书"
    douyin = "抖音"
    xiachufang = "下厨房"
    pinterest = "Pinterest"
    bilibili = "B站"
    recipeSource = "食谱"
    newBadge = "新"
    shareSource = "来源"
    pasteLink = "粘贴链接或分享文字..."
    paste = "粘贴"
    orImportFrom = "或从以下导入"
    photo = "图片"
    text = "文字"
    link = "链接"
    image = "图片"
    pasteRecipeText = "粘贴食谱文字..."
    changeImage = "更换图片"
    chooseImage = "选择图片"
    selectedImage = "已选图片"
    importErrors = ImportErrorStrings(
        genericTitle = "导入失败",
        notRecipeTitle = "该内容不像是食谱",
        notRecipeMessage = "这个链接的内容不是食谱。试试直接粘贴文字，或者上传一张图片。",
        networkMessage = "网络连接失败，请检查网络后重试。",
        timeoutMessage = "请求超时，请稍后重试。",
        unknownMessage = "出了点问题，请重试。",
        limitTitle = "今日额度已用完",
        limitMessage = "你已经用完今天的导入额度，请明天再试。",
        pasteText = "粘贴文字",
        uploadPhoto = "上传图片",
        importFailed = "导入失败",
    )
    importPrompt = "要从这个链接导入食谱吗？"
    importInBackgroundConfirm = "后台导入"

    weeklyPlan = "每周计划"
    groceryList = "购物清单"
    startPlanning = "开始计划"
    startPlanningHint = "添加食谱来规划你一周的膳食"
    addRecipes = "添加食谱"
    generateGroceryList = "生成购物清单"
    clearAll = "清除全部"
    inPlan = "已计划"
    serving = "份"
    // This is the same word as serving, so singular and plural show identically in Simplified
    // Chinese.
    servingsUnit = "份"

    aiRecommend = "AI 推荐"
    aiIngredientRecognition = "AI 食材识别"
    aiIngredientHint = "拍一张你的食材照片，我们会推荐你能做的食谱"
    choosePhoto = "选择照片"
    aiAnalyzing = "AI 分析中..."
    foundIngredients = "识别到的食材"
    addIngredient = "添加食材..."
    getAiSuggestions = "获取 AI 建议"
    newPhoto = "新照片"
    yourMatchingRecipes = "匹配的食谱"
    aiSuggestions = "AI 建议"
    generatingSuggestions = "生成建议中..."
    somethingWentWrong = "出了点问题"
    confirmIngredients = "确认并获取建议"
    retake = "重新拍摄"
    aiGenerating = "正在生成食谱..."
    aiRecipeRecommend = "AI 食谱推荐"
    matchesFromCollection = "收藏中的匹配"
    matchPercent = "匹配"

    editRecipe = "编辑食谱"
    createRecipe = "创建食谱"
    writeRecipeManually = "手动写食谱"
    coverImage = "封面图片"
    addCoverPhoto = "添加封面"
    basicInfo = "基本信息"
    title = "标题"
    description = "描述"
    cookTime = "烹饪时间"
    nutrition = "营养成分"
    collapse = "收起"
    expand = "展开"
    calories = "热量"
    protein = "蛋白质"
    fat = "脂肪"
    carbs = "碳水"
    name = "名称"
    amount = "用量"
    section = "+ 分组"
    sectionOptional = "分组（可选）"
    addIngredientButton = "添加食材"
    addStep = "添加步骤"
    moveStepUp = "上移步骤"
    moveStepDown = "下移步骤"
    previousStep = "上一步"
    nextStep = "下一步"
    decrease = "减少"

    recipeRoulette = "食谱转盘"
    noRecipesToSpin = "没有可转的食谱"
    addSomeRecipes = "先添加一些食谱吧！"
    viewRecipe = "查看食谱"
    spinAgain = "再转一次"
    tapToSpin = "点击旋转"
    spinToPick = "转一转选食谱！"

    setTimer = "设置计时器"
    minutes = "分钟"
    hours = "小时"
    seconds = "秒"
    start = "开始"
    pause = "暂停"
    play = "继续"
    reset = "重置"
    preparation = "准备"
    making = "制作"

    yourRecipeCompanion = "你的食谱伴侣"
    // The placeholder address is left as is, not translated.
    emailPlaceholder = "you@example.com"
    password = "密码"
    signUp = "注册"
    signIn = "登录"
    alreadyHaveAccount = "已有账户？登录"
    dontHaveAccount = "没有账户？注册"
    forgotPassword = "忘记密码？"
    resetPasswordTitle = "重置密码"
    resetPasswordMessage = "输入你的邮箱以接收重置链接"
    resetSent = "重置链接已发送"
    resetSentMessage = "请查看邮箱中的密码重置链接"
    sendResetLink = "发送重置链接"
    deleteAccount = "删除账户"
    deleteAccountConfirmTitle = "删除账户？"
    deleteAccountConfirmMessage = "这将永久删除你的账户和所有数据，此操作无法撤销。"
    deleting = "删除中..."
    checkYourEmail = "请查看邮箱"
    verificationSent = "我们已向你的邮箱发送验证链接，请验证后继续。"
    backToLogin = "返回登录"
    authErrorInvalidCredentials = "邮箱或密码不正确，请重试。"
    authErrorUserAlreadyRegistered = "该邮箱已注册，请直接登录。"
    authErrorEmailNotConfirmed = "请先验证邮箱后再登录。"
    authErrorInvalidEmail = "请输入有效的邮箱地址。"
    // This restates the six-character minimum from the English message and must change together
    // with it.
    authErrorWeakPassword = "密码至少需要6个字符。"
    authErrorRateLimited = "操作过于频繁，请稍后再试。"
    authErrorNetwork = "无法连接网络，请检查你的网络连接。"
    authErrorUnknown = "出了点问题，请重试。"
    whatShouldWeCallYou = "我们怎么称呼你？"
    // The \n line break is kept in the same place as in the English text.
    pickDisplayName = "为你的个人资料选一个显示名称。\n你可以之后再修改。"
    displayNamePlaceholder = "显示名称"
    atLeast2Chars = "至少2个字符"
    continueBtn = "继续"

    addAnItem = "添加项目..."
    noItemsYet = "还没有项目"
    noItemsHint = "添加项目或从膳食计划生成"
    toBuy = "待购"
    bought = "已购"
    clearBought = "清除已购"
    fromMealPlan = "来自膳食计划"

    groceryOtherCategory = "其他"
    groceryMoveToCategory = "移动到分类"
    groceryCategorizing = "正在整理食材…"
    groceryConfirmClearBought = "清除所有已购项目？"
    groceryConfirmClearAll = "清空整个购物清单？"
    groceryFromRecipesLabel = "来自食谱"

    recipeDetail = "食谱详情"
    savedToRecipes = "已保存到食谱"
    saveToRecipes = "保存到食谱"
    kcal = "千卡"
    step = "步骤"

    privacyTitle = "数据与隐私"
    privacySubtitle = "以下是 Pullit 在你使用 AI 功能时如何处理你的数据"
    privacyLocalStorageTitle = "本地存储"
    privacyLocalStorageDetail = "你的食谱、食谱集、膳食计划和图片会存储在设备上；登录后还会通过 Supabase 同步，以便跨设备使用。"
    privacyDataSentTitle = "AI 功能数据传输"
    privacyDataSentDetail = "当你通过链接导入、拍照识别食材或使用 AI 推荐时，相关数据（链接或图片）会发送至我们的服务器进行处理。"
    privacyThirdPartyTitle = "第三方 AI 服务"
    privacyThirdPartyDetail = "我们的服务器使用 Groq (groq.com) 和 OpenRouter (openrouter.ai) 处理你的数据，用于食谱生成和食材识别。"
    privacyDataDeletionTitle = "即时删除"
    privacyDataDeletionDetail = "AI 处理产生的临时文件会在处理后删除；已同步的账户和食谱数据会保留，直到你删除数据或删除账户。"
    privacyEncryptionTitle = "加密传输"
    privacyEncryptionDetail = "你的设备与我们服务器之间的所有数据传输均通过 HTTPS 加密。"
    privacyPolicyLink = "查看完整隐私政策"
    privacyAgreeButton = "同意并继续"

    cookbookRecommendTitle = "整理食谱"
    cookbookRecommendSubtitle = "添加标签并选择食谱集"
    recipeLabelsTitle = "食谱标签"
    addTagPlaceholder = "添加标签..."
    matchingCookbooksTitle = "匹配的食谱集"
    allCookbooksTitle = "所有食谱集"
    noMatchingCookbooks = "没有匹配的食谱集"
    createNewCookbook = "新建食谱集"
    updateAvailable = "发现新版本"
    updateMessage = "有新版本可用，可直接在应用内下载并安装。"
    updateNow = "立即更新"
    updateLater = "稍后"
    updateDownloading = "正在下载更新…"
    updateDownloadFailed = "更新下载失败，请检查网络后重试。"
    updateInstallPermission = "请在 Android 设置中允许谱提安装此更新，然后返回应用。"
    updateOpenSettings = "打开设置"
    // As in English, later and updateLater are distinct keys that happen to hold the same text.
    later = "稍后"
}

/**
 * This is the Traditional Chinese set and follows the same section order as the other two. Some
 * keys differ from the Simplified block in wording, not just in script, for example the greetings
 * and servingsUnit.
 */
val TraditionalChineseStrings = AppStrings().apply {
    cancel = "取消"
    delete = "刪除"
    remove = "移除"
    create = "建立"
    save = "儲存"
    back = "返回"
    add = "新增"
    done = "完成"
    processing = "處理中..."
    tryAgain = "重試"

    filters = FilterStrings(
        any = "不限",
        under15 = "15分鐘以內",
        under30 = "30分鐘以內",
        under1h = "1小時以內",
        over1h = "1小時以上",
        under300 = "300千卡以下",
        under500 = "500千卡以下",
        under800 = "800千卡以下",
        over800 = "800千卡以上",
        cookTime = "烹飪時間",
        calories = "熱量",
        tags = "標籤",
        sort = "排序",
        clearAll = "清除全部",
    )

    // These greetings are idiomatic Traditional Chinese forms rather than a
    // character-for-character conversion of the Simplified ones.
    goodMorning = "早安"
    goodAfternoon = "午安"
    goodEvening = "晚安"

    allRecipes = "所有食譜"
    cookbooks = "食譜集"
    mealPlan = "膳食計畫"
    more = "更多"

    searchRecipes = "搜尋食譜..."
    searchRecipesOrIngredients = "搜尋食譜或輸入食材"
    searchingRecipes = "正在比對你的食譜..."
    noMatchingRecipes = "找不到符合的食譜"
    noMatchingRecipesHint = "調整食材，或匯入更多食譜後再試"
    adjustIngredients = "調整食材"
    newestFirst = "最新優先"
    oldestFirst = "最舊優先"
    byName = "按名稱"
    customOrder = "自訂排序"
    filterHideShared = "隱藏共享"
    filterHideOfficial = "隱藏官方"
    selected = "已選擇"
    addToCookbook = "加入食譜集"
    noSavedRecipes = "還沒有收藏的食譜"
    noSavedRecipesHint = "點選愛心收藏你喜歡的食譜"
    noRecipesFound = "沒有找到相關食譜"
    noRecipesFoundHint = "試試其他關鍵詞"
    noRecipes = "還沒有食譜"
    noRecipesHint = "點選 + 匯入你的第一個食譜"
    generatingRecipe = "正在生成食譜..."
    tapToViewRecipe = "點選檢視食譜"

    noCookbooks = "還沒有食譜集"
    noCookbooksHint = "建立食譜集來整理你的食譜"
    createCookbook = "建立食譜集"
    newCookbook = "新建食譜集"
    cookbookName = "食譜集名稱"
    emptyCookbook = "空的食譜集"
    addRecipesFromCollection = "從你的食譜中新增"
    manageRecipes = "管理食譜"
    recipeCount = "個食譜"

    deleteRecipe = "刪除食譜？"
    cannotUndo = "此操作無法撤銷。"
    ingredients = "食材"
    steps = "步驟"
    servings = "份量"
    addToCookbookBtn = "加入食譜集"
    shareCookbook = "分享食譜集"
    joinSharedCookbook = "加入共享食譜書"
    addToMealPlan = "加入膳食計畫"
    added = "已新增"
    startCooking = "開始做菜"
    shareRecipe = "分享食譜"
    shareAsText = "以文字分享"
    shareAsTextHint = "複製食譜文字內容"
    recipeMenu = RecipeMenuStrings(
        shareImage = "以圖片分享",
        shareImageHint = "生成食譜卡片圖片",
        openSource = "開啟來源連結",
        regenerate = "重新生成",
        shareLink = "分享連結",
        generatePoster = "產生海報",
    )
    // The selection lambdas place the count mid-phrase, as in Simplified Chinese. With 2,
    // selectedCount gives "已選擇 2 項".
    selection = SelectionStrings(
        selectedCount = { "已選擇 $it 項" },
        deleteRecipesConfirm = { "確定刪除 $it 個食譜？此操作無法撤銷。" },
        deleteSelected = "刪除所選",
        exitSelection = "退出多選模式",
        undo = "撤回",
    )

    pullitRecipes = "Pullit Recipes"
    personalAssistant = "你的私人食譜助手"
    recipes = "食譜"
    favorites = "收藏"
    general = "通用"
    language = "語言"
    followSystem = "跟隨系統"
    appearance = "外觀"
    lightMode = "淺色模式"
    darkMode = "深色模式"
    autoDetectClipboard = "自動檢測剪貼簿"
    autoCookbookRecommend = "自動推薦食譜集"
    calendarSync = "膳食計畫同步到行事曆"
    showGreeting = "顯示主頁問候語"
    compactRecipeList = "緊湊食譜列表"
    showNutritionInformation = "顯示營養資訊"
    content = "內容"
    importExport = "匯入 / 匯出"
    exportRecipes = "匯出食譜"
    importRecipes = "匯入食譜"
    noRecipesToExport = "沒有可匯出的食譜"
    exportFailed = "匯出失敗"
    exportRecipesSuccess = { "已匯出 $it 個食譜" }
    importRecipesSuccess = { "已匯入 $it 個食譜" }
    support = "支援"
    privacyInfo = "隱私說明"
    privacyPolicy = "隱私政策"
    feedbackGroup = "反饋群組"
    rateUs = "給我們評分"
    aboutPullit = "關於 Pullit"
    account = "帳戶"
    email = "電子郵件"
    displayName = "顯示名稱"
    signOut = "退出登入"
    signOutConfirm = "確認退出登入？"
    signOutMessage = "你可以隨時重新登入。"
    // This is the third copy of the version literal, kept equal to the other two.
    version = "Pullit Recipes v1.3.7"

    importRecipe = "匯入食譜"
    supportedPlatforms = "支援的平臺"
    xiaohongshu = "小紅書"
    douyin = "抖音"
    xiachufang = "下廚房"
    pinterest = "Pinterest"
    bilibili = "嗶哩嗶哩"
    recipeSource = "食譜"
    newBadge = "新"
    shareSource = "來源"
    pasteLink = "貼上連結或分享文字..."
    paste = "貼上"
    orImportFrom = "或從以下匯入"
    photo = "圖片"
    text = "文字"
    link = "連結"
    image = "圖片"
    pasteRecipeText = "貼上食譜文字..."
    changeImage = "更換圖片"
    chooseImage = "選擇圖片"
    selectedImage = "已選圖片"
    importErrors = ImportErrorStrings(
        genericTitle = "匯入失敗",
        notRecipeTitle = "該內容不像是食譜",
        notRecipeMessage = "這個連結的內容不是食譜。試試直接貼上文字，或者上傳一張圖片。",
        networkMessage = "網路連線失敗，請檢查網路後重試。",
        timeoutMessage = "請求超時，請稍後重試。",
        unknownMessage = "出了點問題，請重試。",
        limitTitle = "今日額度已用完",
        limitMessage = "你已經用完今天的匯入額度，請明天再試。",
        pasteText = "貼上文字",
        uploadPhoto = "上傳圖片",
        importFailed = "匯入失敗",
    )
    importPrompt = "要從這個連結匯入食譜嗎？"
    importInBackgroundConfirm = "背景匯入"

    weeklyPlan = "每週計畫"
    groceryList = "購物清單"
    startPlanning = "開始計畫"
    startPlanningHint = "新增食譜來規劃你一週的膳食"
    addRecipes = "新增食譜"
    generateGroceryList = "生成購物清單"
    clearAll = "清除全部"
    inPlan = "已計畫"
    serving = "份"
    // Unlike the Simplified block, servingsUnit here differs from serving, so the choice between
    // the two keys does show in this language.
    servingsUnit = "人份"

    aiRecommend = "AI 推薦"
    aiIngredientRecognition = "AI 食材識別"
    aiIngredientHint = "拍一張你的食材照片，我們會推薦你能做的食譜"
    choosePhoto = "選擇照片"
    aiAnalyzing = "AI 分析中..."
    foundIngredients = "識別到的食材"
    addIngredient = "新增食材..."
    getAiSuggestions = "獲取 AI 建議"
    newPhoto = "新照片"
    yourMatchingRecipes = "匹配的食譜"
    aiSuggestions = "AI 建議"
    generatingSuggestions = "生成建議中..."
    somethingWentWrong = "出了點問題"
    confirmIngredients = "確認並獲取建議"
    retake = "重新拍攝"
    aiGenerating = "正在生成食譜..."
    aiRecipeRecommend = "AI 食譜推薦"
    matchesFromCollection = "收藏中的匹配"
    matchPercent = "匹配"

    editRecipe = "編輯食譜"
    createRecipe = "建立食譜"
    writeRecipeManually = "手動寫食譜"
    coverImage = "封面圖片"
    addCoverPhoto = "新增封面"
    basicInfo = "基本資訊"
    title = "標題"
    description = "描述"
    cookTime = "烹飪時間"
    nutrition = "營養資訊"
    collapse = "收起"
    expand = "展開"
    calories = "熱量"
    protein = "蛋白質"
    fat = "脂肪"
    carbs = "碳水"
    name = "名稱"
    amount = "用量"
    section = "+ 分組"
    sectionOptional = "分組（可選）"
    addIngredientButton = "新增食材"
    addStep = "新增步驟"
    moveStepUp = "上移步驟"
    moveStepDown = "下移步驟"
    previousStep = "上一步"
    nextStep = "下一步"
    decrease = "減少"

    recipeRoulette = "食譜轉盤"
    noRecipesToSpin = "沒有可轉的食譜"
    addSomeRecipes = "先新增一些食譜吧！"
    viewRecipe = "檢視食譜"
    spinAgain = "再轉一次"
    tapToSpin = "點選旋轉"
    spinToPick = "轉一轉選食譜！"

    setTimer = "設定計時器"
    minutes = "分鐘"
    hours = "小時"
    seconds = "秒"
    start = "開始"
    pause = "暫停"
    play = "繼續"
    reset = "重置"
    preparation = "準備"
    making = "製作"

    yourRecipeCompanion = "你的食譜伴侶"
    emailPlaceholder = "you@example.com"
    password = "密碼"
    signUp = "註冊"
    signIn = "登入"
    alreadyHaveAccount = "已有帳戶？登入"
    dontHaveAccount = "沒有帳戶？註冊"
    forgotPassword = "忘記密碼？"
    resetPasswordTitle = "重設密碼"
    resetPasswordMessage = "輸入你的電子郵件以接收重設連結"
    resetSent = "重設連結已傳送"
    resetSentMessage = "請查看信箱中的密碼重設連結"
    sendResetLink = "發送重設連結"
    deleteAccount = "刪除帳戶"
    deleteAccountConfirmTitle = "刪除帳戶？"
    deleteAccountConfirmMessage = "這將永久刪除你的帳戶和所有資料，此操作無法撤銷。"
    deleting = "刪除中..."
    checkYourEmail = "請查收信箱"
    verificationSent = "我們已向你的信箱傳送驗證連結，請驗證後繼續。"
    backToLogin = "返回登入"
    authErrorInvalidCredentials = "電子郵件或密碼不正確，請重試。"
    authErrorUserAlreadyRegistered = "該電子郵件已註冊，請直接登入。"
    authErrorEmailNotConfirmed = "請先驗證電子郵件後再登入。"
    authErrorInvalidEmail = "請輸入有效的電子郵件地址。"
    // This repeats the six-character password minimum, which must match the other two blocks.
    authErrorWeakPassword = "密碼至少需要6個字元。"
    authErrorRateLimited = "操作過於頻繁，請稍後再試。"
    authErrorNetwork = "無法連線網路，請檢查你的網路連線。"
    authErrorUnknown = "出了點問題，請重試。"
    whatShouldWeCallYou = "我們怎麼稱呼你？"
    pickDisplayName = "為你的個人資料選一個顯示名稱。\n你可以之後再修改。"
    displayNamePlaceholder = "顯示名稱"
    atLeast2Chars = "至少2個字元"
    continueBtn = "繼續"

    addAnItem = "新增項目..."
    noItemsYet = "還沒有項目"
    noItemsHint = "新增項目或從膳食計畫生成"
    toBuy = "待購"
    bought = "已購"
    clearBought = "清空已購"
    fromMealPlan = "來自膳食計畫"

    groceryOtherCategory = "其他"
    groceryMoveToCategory = "移動到分類"
    groceryCategorizing = "正在整理食材…"
    groceryConfirmClearBought = "清除所有已購項目？"
    groceryConfirmClearAll = "清空整個購物清單？"
    groceryFromRecipesLabel = "來自食譜"

    recipeDetail = "食譜詳情"
    savedToRecipes = "已儲存到食譜"
    saveToRecipes = "儲存到食譜"
    kcal = "千卡"
    step = "步驟"

    privacyTitle = "資料與隱私"
    privacySubtitle = "以下是 Pullit 在你使用 AI 功能時如何處理你的資料"
    privacyLocalStorageTitle = "本地儲存"
    privacyLocalStorageDetail = "你的食譜、食譜集、膳食計畫和圖片會儲存在裝置上；登入後也會透過 Supabase 同步，以便跨裝置使用。"
    privacyDataSentTitle = "AI 功能資料傳輸"
    privacyDataSentDetail = "當你透過連結匯入、拍照識別食材或使用 AI 推薦時，相關資料（連結或圖片）會傳送至我們的伺服器進行處理。"
    privacyThirdPartyTitle = "第三方 AI 服務"
    privacyThirdPartyDetail = "我們的伺服器使用 Groq (groq.com) 和 OpenRouter (openrouter.ai) 處理你的資料，用於食譜生成和食材識別。"
    privacyDataDeletionTitle = "即時刪除"
    privacyDataDeletionDetail = "AI 處理產生的暫存檔會在處理後刪除；已同步的帳戶和食譜資料會保留，直到你刪除資料或刪除帳戶。"
    privacyEncryptionTitle = "加密傳輸"
    privacyEncryptionDetail = "你的裝置與我們伺服器之間的所有資料傳輸均透過 HTTPS 加密。"
    privacyPolicyLink = "檢視完整隱私政策"
    privacyAgreeButton = "同意並繼續"

    cookbookRecommendTitle = "整理食譜"
    cookbookRecommendSubtitle = "新增標籤並選擇食譜集"
    recipeLabelsTitle = "食譜標籤"
    addTagPlaceholder = "新增標籤..."
    matchingCookbooksTitle = "匹配的食譜集"
    allCookbooksTitle = "所有食譜集"
    noMatchingCookbooks = "沒有匹配的食譜集"
    createNewCookbook = "新建食譜集"
    updateAvailable = "發現新版本"
    updateMessage = "有新版本可用，可直接在應用程式內下載並安裝。"
    updateNow = "立即更新"
    updateLater = "稍後"
    updateDownloading = "正在下載更新…"
    updateDownloadFailed = "更新下載失敗，請檢查網路後重試。"
    updateInstallPermission = "請在 Android 設定中允許譜提安裝此更新，然後返回應用程式。"
    updateOpenSettings = "開啟設定"
    // This closes the Traditional Chinese set; later again duplicates updateLater's text under its
    // own key.
    later = "稍後"
}
