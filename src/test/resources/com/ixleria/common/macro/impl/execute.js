function execute(params) {
  var greeting = "Hello " + params.get("name");
  params.put("greeting", greeting);
  return greeting;
}
