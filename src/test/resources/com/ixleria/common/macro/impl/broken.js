function execute(params) {
  return params.get("name") +;
}
